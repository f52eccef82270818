/*
 * Maps Swatch entities to the SWATCH table for greenDAO. Each Property gives a field's ordinal and
 * column; createTable declares the columns in that same order; bindValues writes an entity into
 * statement slots ordinal + 1; and the readEntity methods read cursor columns offset + ordinal.
 * These four places must stay in step, so moving one column means changing all of them. Dates are
 * stored as epoch milliseconds and Booleans as 0 or 1, and SQL NULL is kept for null fields in
 * both directions. attachEntity hands the session to each entity the DAO manages.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SWATCH".
*/
public class SwatchDao extends AbstractDao<Swatch, Long> {

    /**
     * Table name for greenDAO; createTable and dropTable also spell it out in their SQL.
     */
    public static final String TABLENAME = "SWATCH";

    /**
     * Properties of entity Swatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key, the entity's entityId in column _id; the true argument marks it as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "entityId", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SwatchServerID = new Property(2, Long.class, "serverId", false, "SWATCH_SERVER_ID");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Subtitle = new Property(4, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Source = new Property(6, String.class, "source", false, "SOURCE");
        public final static Property ImageURL = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property SwatchInappID = new Property(8, String.class, "inappId", false, "SWATCH_INAPP_ID");
        /**
         * Position and Status are Integer, so they bind and read as int values but can also be
         * NULL.
         */
        public final static Property Position = new Property(9, Integer.class, "position", false, "POSITION");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        /**
         * Declared as Date but stored in an INTEGER column; see bindValues.
         */
        public final static Property CreationDate = new Property(11, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Detail = new Property(12, String.class, "detail", false, "DETAIL");
        public final static Property HasNanoColors = new Property(13, Boolean.class, "hasNanoColors", false, "HAS_NANO_COLORS");
        /**
         * The entity property hasNanoColors2 is stored in HAS_NANO2_COLORS.
         */
        public final static Property HasNano2Colors = new Property(14, Boolean.class, "hasNanoColors2", false, "HAS_NANO2_COLORS");
        /**
         * The entity property cached is stored in column IS_SELECTED_FOR_SEARCH.
         */
        public final static Property IsSelectedForSearch = new Property(15, Boolean.class, "cached", false, "IS_SELECTED_FOR_SEARCH");
    }

    /**
     * Passed to each entity in attachEntity.
     */
    public DaoSession daoSession;

    public SwatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing when the table already exists. Without it,
        // creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the row id, and a null key on insert
        // gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: entityId
                "\"NAME\" TEXT," + // 1: name
                "\"SWATCH_SERVER_ID\" INTEGER," + // 2: serverId
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"SUBTITLE\" TEXT," + // 4: subtitle
                "\"AUTHOR\" TEXT," + // 5: author
                "\"SOURCE\" TEXT," + // 6: source
                "\"IMAGE_URL\" TEXT," + // 7: imageUrl
                "\"SWATCH_INAPP_ID\" TEXT," + // 8: inappId
                "\"POSITION\" INTEGER," + // 9: position
                "\"STATUS\" INTEGER," + // 10: status
                "\"CREATION_DATE\" INTEGER," + // 11: creationDate
                "\"DETAIL\" TEXT," + // 12: detail
                "\"HAS_NANO_COLORS\" INTEGER," + // 13: hasNanoColors
                "\"HAS_NANO2_COLORS\" INTEGER," + // 14: hasNanoColors2
                "\"IS_SELECTED_FOR_SEARCH\" INTEGER);"); // 15: cached
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH\"";
        db.execSQL(sql);
    }

    /**
     * Used through greenDAO's Database wrapper. The SQLiteStatement overload below binds the same
     * values and must stay identical to it.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Swatch entity) {
        // Statements are reused across rows. Clearing first leaves every slot NULL, so a null
        // field is stored as NULL rather than a value left from the previous entity.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // Slot 1 holds the key; with a null key the slot stays NULL.
            stmt.bindLong(1, entityId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(3, serverId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
 
        String inappId = entity.getInappId();
        if (inappId != null) {
            stmt.bindString(9, inappId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            // Integer values are widened to long for binding.
            stmt.bindLong(10, position);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates go in as milliseconds since the epoch, and readEntity turns them back with new
            // Date.
            stmt.bindLong(12, creationDate.getTime());
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(13, detail);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            // Example: true binds 1, false binds 0 and null leaves NULL, so all three states
            // survive.
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNanoColors2 = entity.getHasNanoColors2();
        if (hasNanoColors2 != null) {
            stmt.bindLong(15, hasNanoColors2 ? 1L: 0L);
        }
 
        Boolean cached = entity.getCached();
        if (cached != null) {
            stmt.bindLong(16, cached ? 1L: 0L);
        }
    }

    /**
     * The same bindings for the framework's SQLiteStatement, used on the direct SQLite path.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Swatch entity) {
        // Cleared for the same reason as in the other overload.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindLong(3, serverId);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
 
        String inappId = entity.getInappId();
        if (inappId != null) {
            stmt.bindString(9, inappId);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(10, position);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(12, creationDate.getTime());
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(13, detail);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNanoColors2 = entity.getHasNanoColors2();
        if (hasNanoColors2 != null) {
            stmt.bindLong(15, hasNanoColors2 ? 1L: 0L);
        }
 
        Boolean cached = entity.getCached();
        if (cached != null) {
            stmt.bindLong(16, cached ? 1L: 0L);
        }
    }

    /**
     * The key is the first of the entity's columns, which start at offset when they are part of a
     * wider row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the sixteen columns, passed in ordinal order. Each NULL column
     * becomes null, not 0 or false; for the flags, a stored 0 gives false, 1 gives true and NULL
     * gives null.
     */
    @Override
    public Swatch readEntity(Cursor cursor, int offset) {
        Swatch entity = new Swatch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // serverId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subtitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // inappId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // position
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // creationDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // detail
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // hasNanoColors
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // hasNanoColors2
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // cached
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the cursor, including the key, with the
     * same column rules as the other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Swatch entity, int offset) {
        // Example: with offset 5, _id is read from cursor column 5 and cached from column 20.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubtitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInappId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPosition(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCreationDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setDetail(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Any nonzero value reads as true.
        entity.setHasNanoColors(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setHasNanoColors2(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setCached(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }

    /**
     * The SQLite row id is the _id value, so it becomes the entity's key straight after insert.
     */
    @Override
    public final Long updateKeyAfterInsert(Swatch entity, long rowId) {
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Swatch entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(Swatch entity) {
        // An entity without entityId counts as not yet stored.
        return entity.getEntityId() != null;
    }

    /**
     * True lets greenDAO run update on swatch rows.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void attachEntity(Swatch entity) {
        // The superclass step runs first, then the session is handed to the entity.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

}
