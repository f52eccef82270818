/*
 * Maps Color entities to the COLOR table for greenDAO. The Properties ordinals, the CREATE TABLE
 * column order, the bind positions and the cursor offsets all follow one thirteen-column order,
 * and a change to one must be made in all. Reads build or refill a Color from a cursor row, writes
 * bind each non-null field to its one-based statement slot, and inserts copy the row id back into
 * the entity. Loaded entities are attached to the session so Color can resolve its swatch color
 * and texture lazily, and findBySampleId reuses one prepared query per thread to list a sample's
 * colors by position.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "COLOR".
 */
public class ColorDao extends AbstractDao<Color, Long> {

    public static final String TABLENAME = "COLOR";

    /**
     * Properties of entity Color.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Column 0 is the primary key, stored as _id; each ordinal here equals the readEntity
         * offset and is one less than the bindValues position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MR = new Property(1, Integer.class, "mR", false, "M_R");
        public final static Property MG = new Property(2, Integer.class, "mG", false, "M_G");
        public final static Property MB = new Property(3, Integer.class, "mB", false, "M_B");
        public final static Property BleachMode = new Property(4, Integer.class, "bleachMode", false, "BLEACH_MODE");
        public final static Property BleachValue = new Property(5, Double.class, "bleachValue", false, "BLEACH_VALUE");
        public final static Property Note = new Property(6, String.class, "note", false, "NOTE");
        public final static Property TextureScale = new Property(7, Float.class, "textureScale", false, "TEXTURE_SCALE");
        public final static Property Position = new Property(8, Integer.class, "position", false, "POSITION");
        public final static Property SwatchColorId = new Property(9, Long.class, "swatchColorId", false, "SWATCH_COLOR_ID");
        public final static Property TextureId = new Property(10, Long.class, "textureId", false, "TEXTURE_ID");
        public final static Property ColorSampleId = new Property(11, Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID");
        /**
         * The only primitive property, stored in the one NOT NULL column as 1 or 0.
         */
        public final static Property IsNullSwatchColor = new Property(12, boolean.class, "isNullSwatchColor", false, "IS_NULL_SWATCH_COLOR");
    }

    /**
     * Session handed to every entity this DAO attaches.
     */
    public DaoSession daoSession;

    /**
     * Built on the first findBySampleId call and reused afterwards; creation is guarded by this
     * DAO's lock.
     */
    public Query<Color> colorSampleQuery;

    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement is a no-op on an existing table instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_R\" INTEGER," + // 1: mR
                "\"M_G\" INTEGER," + // 2: mG
                "\"M_B\" INTEGER," + // 3: mB
                "\"BLEACH_MODE\" INTEGER," + // 4: bleachMode
                "\"BLEACH_VALUE\" REAL," + // 5: bleachValue
                "\"NOTE\" TEXT," + // 6: note
                "\"TEXTURE_SCALE\" REAL," + // 7: textureScale
                "\"POSITION\" INTEGER," + // 8: position
                "\"SWATCH_COLOR_ID\" INTEGER," + // 9: swatchColorId
                "\"TEXTURE_ID\" INTEGER," + // 10: textureId
                "\"COLOR_SAMPLE_ID\" INTEGER," + // 11: colorSampleId
                "\"IS_NULL_SWATCH_COLOR\" INTEGER NOT NULL );"); // 12: isNullSwatchColor
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void attachEntity(Color entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so its update, delete, refresh and lazy relation
        // loads work.
        entity.attach(daoSession);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Color entity) {
        // Clearing first keeps a null field's slot NULL instead of a value bound for an earlier
        // entity; slot numbers are the property ordinal plus one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so SQLite assigns the INTEGER PRIMARY KEY on
            // insert.
            stmt.bindLong(1, id);
        }

        Integer mR = entity.getMR();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }

        Integer mG = entity.getMG();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }

        Integer mB = entity.getMB();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }

        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }

        Double bleachValue = entity.getBleachValue();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }

        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            // Floats and doubles both bind through bindDouble into REAL columns.
            stmt.bindDouble(8, textureScale);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(9, position);
        }

        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }

        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }

        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        // The boolean always binds, as 1L for true and 0L for false.
        stmt.bindLong(13, entity.isNullSwatchColor() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Color entity) {
        // Same bindings for greenDAO's Database statement abstraction; both versions must change
        // together when columns change.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer mR = entity.getMR();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }

        Integer mG = entity.getMG();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }

        Integer mB = entity.getMB();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }

        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }

        Double bleachValue = entity.getBleachValue();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }

        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            stmt.bindDouble(8, textureScale);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(9, position);
        }

        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }

        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }

        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        stmt.bindLong(13, entity.isNullSwatchColor() ? 1L: 0L);
    }

    @Override
    public Long getKey(Color entity) {
        // A null entity maps to a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Color entity) {
        // Requires a non-null entity; a null id means the row has not been inserted.
        return entity.getId() != null;
    }

    @Override
    public Color readEntity(Cursor cursor, int offset) {
        // Each nullable column maps SQL NULL to a null field through isNull; offset shifts every
        // index when the row sits inside a wider result.
        Color entity = new Color(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mR
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mG
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mB
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bleachMode
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // bleachValue
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // textureScale
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // position
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // swatchColorId
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // textureId
                cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // colorSampleId
                cursor.getShort(offset + 12) != 0 // isNullSwatchColor
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Color entity, int offset) {
        // Refills an existing entity in place with the same mapping; the key setters leave the
        // relation caches alone, so changed keys cause a reload on next access.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMR(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMG(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMB(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBleachMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBleachValue(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextureScale(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSwatchColorId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTextureId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setColorSampleId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIsNullSwatchColor(cursor.getShort(offset + 12) != 0);
     }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Color entity, long rowId) {
        // The row id from the insert becomes the entity id, so isNew turns false afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Lets greenDAO issue UPDATE statements for Color rows.
        return true;
    }

    public List<Color> findBySampleId(Long sampleId) {
        synchronized(this) {
            if (colorSampleQuery == null) {
                QueryBuilder<Color> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, filled later with the sample id; rows come back
                // ordered by POSITION ascending, with T as the table alias.
                queryBuilder.where(Properties.ColorSampleId.eq(null));
                queryBuilder.orderRaw("T.\'POSITION\' ASC");
                colorSampleQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 does
        // not interfere with other threads sharing colorSampleQuery.
        Query<Color> query = colorSampleQuery.forCurrentThread();
        query.setParameter(0, sampleId);
        return query.list();
    }

}
