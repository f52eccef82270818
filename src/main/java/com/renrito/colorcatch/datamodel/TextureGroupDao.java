/*
 * Maps TextureGroup entities to the TEXTURE_GROUP table for greenDAO. It creates and drops the
 * table, binds an entity's four fields to insert and update statements, and builds or refills
 * entities from cursor rows. The column order is fixed by the Properties ordinals, and the create
 * statement, the bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal) all follow
 * it. The id is the primary key and is written back after an insert. Every entity this DAO
 * attaches gets the session, so it can load its textures.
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
 * DAO for table "TEXTURE_GROUP".
*/
public class TextureGroupDao extends AbstractDao<TextureGroup, Long> {

    public static final String TABLENAME = "TEXTURE_GROUP";

    /**
     * Properties of entity TextureGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, shared by the bind indexes and cursor
         * offsets below; _id is the primary key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property TextureGroupId = new Property(2, Long.class, "textureGroupId", false, "TEXTURE_GROUP_ID");
        public final static Property TextureGroupStatus = new Property(3, Integer.class, "textureGroupStatus", false, "TEXTURE_GROUP_STATUS");
    }

    /**
     * Handed to every entity in attachEntity, so entities can reach the texture DAO.
     */
    public DaoSession daoSession;

    public TextureGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the create does nothing when the table already exists, so it can run on
        // every open.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEXTURE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TEXTURE_GROUP_ID\" INTEGER," + // 2: textureGroupId
                "\"TEXTURE_GROUP_STATUS\" INTEGER);"); // 3: textureGroupStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, TextureGroup entity) {
        // The statement is reused between entities, so it is cleared first. A null field is
        // skipped below, and without the clear it would keep the value bound for the previous
        // entity; after the clear it is bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is the _id column. A null id leaves it NULL, so SQLite assigns a new row id
            // on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(3, textureGroupId);
        }
 
        Integer textureGroupStatus = entity.getTextureGroupStatus();
        if (textureGroupStatus != null) {
            stmt.bindLong(4, textureGroupStatus);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TextureGroup entity) {
        // Same binding as the overload above, for a plain Android SQLiteStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(3, textureGroupId);
        }
 
        Integer textureGroupStatus = entity.getTextureGroupStatus();
        if (textureGroupStatus != null) {
            stmt.bindLong(4, textureGroupStatus);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TextureGroup readEntity(Cursor cursor, int offset) {
        // Each SQL NULL is read back as null, so a missing status stays null instead of becoming
        // 0.
        TextureGroup entity = new TextureGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // textureGroupId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // textureGroupStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TextureGroup entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTextureGroupId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTextureGroupStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }

    @Override
    public final Long updateKeyAfterInsert(TextureGroup entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the SQLite row id is the key. For example, inserting
        // with a null id and getting row 7 sets the entity's id to 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TextureGroup entity) {
        // Returns null for a null entity, unlike hasKey, which dereferences its argument.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TextureGroup entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public final void attachEntity(TextureGroup entity) {
        // The superclass attachment runs first. Then the session is handed to the entity, so
        // getTextures and update work on it.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

}
