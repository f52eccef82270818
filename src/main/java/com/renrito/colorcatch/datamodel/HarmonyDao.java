/*
 * Maps Harmony entities to the HARMONY table, whose five columns all hold SQLite integers.
 * createTable and dropTable manage the schema. bindValues writes entity fields into positional
 * statement parameters in column order, and the two readEntity methods read cursor columns back in
 * that same order, starting at a given offset. attachEntity passes the DAO's session to each
 * entity it manages, and updateKeyAfterInsert copies the row id SQLite assigns into the entity's
 * id. Properties, createTable, bindValues and readEntity share one column order, so adding or
 * moving a column means changing all four together.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class HarmonyDao extends AbstractDao<Harmony, Long> {

    public static final String TABLENAME = "HARMONY";

    /**
     * Properties of entity Harmony.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 4 match the column order in createTable and the cursor offsets used by
         * readEntity and readKey; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HarmonyType = new Property(1, Integer.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property HarmonyCustomerId = new Property(2, Long.class, "harmonyCustomerId", false, "HARMONY_CUSTOMER_ID");
        public final static Property CompanyId = new Property(3, Integer.class, "companyId", false, "COMPANY_ID");
        public final static Property ReferenceSwatchColorId = new Property(4, Long.class, "referenceSwatchColorId", false, "REFERENCE_SWATCH_COLOR_ID");
    }

    /**
     * Set once in the constructor and handed to every Harmony that attachEntity receives.
     */
    public DaoSession daoSession;

    public HarmonyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }    

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HARMONY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HARMONY_TYPE\" INTEGER," + // 1: harmonyType
                "\"HARMONY_CUSTOMER_ID\" INTEGER," + // 2: harmonyCustomerId
                "\"COMPANY_ID\" INTEGER," + // 3: companyId
                "\"REFERENCE_SWATCH_COLOR_ID\" INTEGER);"); // 4: referenceSwatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY\"");
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(Harmony entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Harmony entity) {
        // A null entity yields a null key here, while hasKey expects a non-null entity.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Harmony entity) {
        return entity.getId() != null;
    }    

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override    
    public final void bindValues(SQLiteStatement stmt, Harmony entity) {
        // Null fields are skipped below, so clearing first is what leaves them as SQL NULL;
        // without it a reused statement would keep the previous entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays NULL and SQLite assigns the row id on insert,
            // which updateKeyAfterInsert then writes back.
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getHarmonyType();
        if (harmonyType != null) {
            stmt.bindLong(2, harmonyType);
        }
 
        // Column 3 (HARMONY_CUSTOMER_ID) is written from getProjectId, column 4 from getSampleType
        // and column 5 from getPhotoId; readEntity(Cursor, Harmony, int) restores them through the
        // matching setters, so both sides must change together.
        Long harmonyCustomerId = entity.getProjectId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getSampleType();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getPhotoId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Harmony entity) {
        // Same bindings as the SQLiteStatement variant, for greenDAO's statement wrapper; the two
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getHarmonyType();
        if (harmonyType != null) {
            stmt.bindLong(2, harmonyType);
        }
 
        Long harmonyCustomerId = entity.getProjectId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getSampleType();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getPhotoId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    @Override
    public Harmony readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that a NULL becomes null rather than the 0 that
        // getLong or getInt would give; offset lets these columns follow others in a joined
        // cursor.
        Harmony entity = new Harmony( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // harmonyType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // harmonyCustomerId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // companyId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // referenceSwatchColorId
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, Harmony entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHarmonyType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setProjectId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSampleType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPhotoId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Harmony entity, long rowId) {
        // The SQLite row id becomes the primary key, e.g. row 7 gives id 7, so later updates and
        // deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
