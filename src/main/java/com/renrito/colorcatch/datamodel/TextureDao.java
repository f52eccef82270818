/*
 * Maps Texture objects to rows of the TEXTURE table for the greenDAO AbstractDao base class.
 * Properties fixes each column's ordinal. bindValues binds fields at ordinal plus one, readEntity
 * reads them at the cursor offset plus the ordinal, and createTable declares the columns in that
 * same order, so all four must change together. After an insert the row id is written back as the
 * entity id. Attached textures receive the session they need for the group lookup and for update.
 * findByGroupId builds its query once and gives each thread its own copy.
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
 * DAO for table "TEXTURE".
*/
public class TextureDao extends AbstractDao<Texture, Long> {

    public static final String TABLENAME = "TEXTURE";

    /**
     * Properties of entity Texture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column, and ordinal plus one is the statement slot.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The property field is imageUrl, and the column is IMAGE_URL.
         */
        public final static Property ImageURL = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * Read by findByGroupId and by the group relation; it may be null.
         */
        public final static Property GroupId = new Property(3, Long.class, "groupId", false, "GROUP_ID");
        public final static Property TextureId = new Property(4, Long.class, "textureId", false, "TEXTURE_ID");
        public final static Property TextureStatus = new Property(5, Integer.class, "textureStatus", false, "TEXTURE_STATUS");
    }

    public DaoSession daoSession;

    /**
     * Built lazily by findByGroupId and shared across calls.
     */
    public Query<Texture> groupQuery;

    public TextureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but _id may hold NULL; _id, as INTEGER PRIMARY KEY, takes SQLite's row id.
        db.execSQL("CREATE TABLE " + constraint + "\"TEXTURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"GROUP_ID\" INTEGER," + // 3: groupId
                "\"TEXTURE_ID\" INTEGER," + // 4: textureId
                "\"TEXTURE_STATUS\" INTEGER);"); // 5: textureStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Texture entity) {
        // Cleared first because every field here may be skipped when null, and a skipped slot must
        // read as NULL rather than a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(4, groupId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(5, textureId);
        }
 
        Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null) {
            stmt.bindLong(6, textureStatus);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Texture entity) {
        // Same binding as above, for the platform statement type.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(4, groupId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(5, textureId);
        }
 
        Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null) {
            stmt.bindLong(6, textureStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the row's offset; returns null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Texture readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus ordinal and null-checked, so an unset group, texture
        // id or status comes back as null.
        Texture entity = new Texture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // textureId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // textureStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Texture entity, int offset) {
        // Overwrites every field of an existing texture in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTextureId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTextureStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }

    @Override
    public final Long updateKeyAfterInsert(Texture entity, long rowId) {
        // The inserted texture takes the row id, so fromXml's texture has an id once its insert
        // returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Texture entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Texture entity) {
        // A texture without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void attachEntity(Texture entity) {
        // The base attach runs first, then the session is passed on, so getTextureGroup and update
        // work on loaded textures.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** Loads the textures of a texture group, ordered by name. */
    public List<Texture> findByGroupId(Long groupId) {
        // The lock lets only one thread build the shared query.
        synchronized (this) {
            if (groupQuery == null) {
                QueryBuilder<Texture> queryBuilder = queryBuilder();
                // Null is a placeholder that setParameter(0, groupId) fills on each call.
                queryBuilder.where(Properties.GroupId.eq(null));
                // Through the table alias T, textures come back in ascending name order.
                queryBuilder.orderRaw("T.'NAME' ASC");
                groupQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, e.g. groupId 4 lists the textures of group 4 by name.
        Query<Texture> query = groupQuery.forCurrentThread();
        query.setParameter(0, groupId);
        return query.list();
    }

}
