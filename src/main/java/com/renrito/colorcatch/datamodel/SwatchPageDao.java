/*
 * Maps SwatchPage objects to rows of the SWATCH_PAGE table for the greenDAO AbstractDao base
 * class. Properties fixes each column's ordinal and name. bindValues writes fields into statement
 * slots at ordinal plus one, readEntity reads them back at a cursor offset plus the ordinal, and
 * createTable must declare the columns in that same order. After an insert the row id becomes the
 * entity id, and every entity the base class attaches receives the session through
 * SwatchPage.attach. querySwatchPages builds one parameterized query on first use and reuses it
 * for later calls.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "SWATCH_PAGE".
*/
public class SwatchPageDao extends AbstractDao<SwatchPage, Long> {

    public static final String TABLENAME = "SWATCH_PAGE";

    /**
     * Properties of entity SwatchPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column, and ordinal plus one is the statement slot; changing
         * it means changing createTable, bindValues and readEntity alike.
         */
        public final static Property Id = new Property(0, Long.class, "entityId", true, "_id");
        public final static Property ColorCount = new Property(1, Integer.class, "colorCount", false, "COLOR_COUNT");
        public final static Property Position = new Property(2, Integer.class, "position", false, "POSITION");
        public final static Property SwatchId = new Property(3, long.class, "swatchId", false, "SWATCH_ID");
        /**
         * Field and column names differ here: the field is name, the column is PAGE_NAME.
         */
        public final static Property PageName = new Property(4, String.class, "name", false, "PAGE_NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property ImageURL = new Property(6, String.class, "imageURL", false, "IMAGE_URL");
    }

    /**
     * Session handed to each entity this DAO attaches.
     */
    public DaoSession daoSession;

    /**
     * Built lazily by querySwatchPages and shared across calls.
     */
    public Query<SwatchPage> swatchQuery;

    public SwatchPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column takes SQLite's row id, so an insert without an id gets a
        // new one.
        db.execSQL("CREATE TABLE " + constraint + "\"SWATCH_PAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: entityId
                "\"COLOR_COUNT\" INTEGER," + // 1: colorCount
                "\"POSITION\" INTEGER," + // 2: position
                "\"SWATCH_ID\" INTEGER NOT NULL ," + // 3: swatchId
                "\"PAGE_NAME\" TEXT," + // 4: name
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"IMAGE_URL\" TEXT);"); // 6: imageURL
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_PAGE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, SwatchPage entity) {
        // Cleared first because the statement is reused: a null field is skipped below and must
        // read as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
 
        Integer colorCount = entity.getColorCount();
        if (colorCount != null) {
            stmt.bindLong(2, colorCount);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        // Always bound, since swatchId is a primitive and the column is NOT NULL.
        stmt.bindLong(4, entity.getSwatchId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(7, imageURL);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SwatchPage entity) {
        // Same binding as above, for the platform statement type.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
 
        Integer colorCount = entity.getColorCount();
        if (colorCount != null) {
            stmt.bindLong(2, colorCount);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(3, position);
        }
 
        stmt.bindLong(4, entity.getSwatchId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(7, imageURL);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the row's offset; returns null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SwatchPage readEntity(Cursor cursor, int offset) {
        // The offset lets the page be read from a wider row where its columns start later;
        // nullable columns map to null, and SWATCH_ID is read as is.
        SwatchPage entity = new SwatchPage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // colorCount
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // position
            cursor.getLong(offset + 3), // swatchId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // imageURL
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SwatchPage entity, int offset) {
        // Overwrites every field of an existing entity in place.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSwatchId(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageURL(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    public final Long updateKeyAfterInsert(SwatchPage entity, long rowId) {
        // The insert's row id becomes the key, so a page inserted with a null id carries its id
        // afterwards.
        entity.setEntityId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SwatchPage entity) {
        return entity != null ? entity.getEntityId() : null;
    }

    @Override
    public boolean hasKey(SwatchPage entity) {
        // A page without an id counts as not yet stored.
        return entity.getEntityId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void attachEntity(SwatchPage entity) {
        // The base attach runs first, then the session is passed on, so loaded pages can resolve
        // relations and run update, delete and refresh.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** Loads the pages of a swatch, ordered by position. */
    public List<SwatchPage> querySwatchPages(Long swatchId) {
        // Built once under the lock and shared; forCurrentThread gives each caller its own copy.
        synchronized (this) {
            // Only the first caller builds the query; later callers skip the builder.
            if (swatchQuery == null) {
                QueryBuilder<SwatchPage> queryBuilder = queryBuilder();
                // Null is a placeholder that setParameter(0, ...) fills on each call.
                queryBuilder.where(Properties.SwatchId.eq(null));
                // T is the table alias in the generated query; pages come back in ascending
                // position.
                queryBuilder.orderRaw("T.'POSITION' ASC");
                swatchQuery = queryBuilder.build();
            }
        }
        Query<SwatchPage> query = swatchQuery.forCurrentThread();
        // The parameter is set on this thread's copy only, e.g. swatchId 3 lists the pages of
        // swatch 3.
        query.setParameter(0, swatchId);
        return query.list();
    }

}
