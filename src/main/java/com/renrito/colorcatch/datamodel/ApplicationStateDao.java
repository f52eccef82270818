/*
 * Maps ApplicationState entities to the APPLICATION_STATE SQLite table for greenDAO: it creates
 * and drops the table, binds entity fields to statements and rebuilds entities from cursor rows.
 * Column order is fixed by the Properties ordinals. These give the cursor offsets when reading
 * and, plus one, the statement parameter indexes when binding. After an insert the generated row
 * id is written back to the entity. Loaded entities are attached to the session so their swatch
 * lookup and update methods work.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "APPLICATION_STATE".
*/
public class ApplicationStateDao extends AbstractDao<ApplicationState, Long> {

    public static final String TABLENAME = "APPLICATION_STATE";

    /**
     * Properties of entity ApplicationState, referencing its column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in the column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppVersion = new Property(1, Double.class, "appVersion", false, "APP_VERSION");
        public final static Property ColorcatchPass = new Property(2, String.class, "colorcatchPass", false, "COLORCATCH_PASS");
        public final static Property ColorcatchSN = new Property(3, String.class, "colorcatchSN", false, "COLORCATCH_SN");
        public final static Property DidInAppRestore = new Property(4, Boolean.class, "didInAppRestore", false, "DID_IN_APP_RESTORE");
        public final static Property WorkingColorPos = new Property(5, Integer.class, "workingColorPos", false, "WORKING_COLOR_POS");
        public final static Property DefaultSwatchId = new Property(6, Long.class, "defaultSwatchId", false, "DEFAULT_SWATCH_ID");
    }

    /**
     * Handed to each entity in attachEntity so it can resolve its Swatch and update itself.
     */
    public DaoSession daoSession;

    public ApplicationStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so inserting with a
        // null id yields a generated row id that updateKeyAfterInsert stores on the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_STATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_VERSION\" REAL," + // 1: appVersion
                "\"COLORCATCH_PASS\" TEXT," + // 2: colorcatchPass
                "\"COLORCATCH_SN\" TEXT," + // 3: colorcatchSN
                "\"DID_IN_APP_RESTORE\" INTEGER," + // 4: didInAppRestore
                "\"WORKING_COLOR_POS\" INTEGER," + // 5: workingColorPos
                "\"DEFAULT_SWATCH_ID\" INTEGER);"); // 6: defaultSwatchId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_STATE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ApplicationState entity) {
        // Clearing first makes every field skipped below bind as NULL, so a reused statement never
        // carries a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindDouble(2, appVersion);
        }
 
        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.bindString(3, colorcatchPass);
        }
 
        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.bindString(4, colorcatchSN);
        }
 
        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            // Booleans are stored as 1 or 0 in an INTEGER column; readEntity turns any nonzero
            // value back into true.
            stmt.bindLong(5, didInAppRestore ? 1L: 0L);
        }
 
        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            stmt.bindLong(6, workingColorPos);
        }
 
        Long defaultSwatchId = entity.getDefaultSwatchId();
        if (defaultSwatchId != null) {
            stmt.bindLong(7, defaultSwatchId);
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload, through greenDAO's Database abstraction; both
     * overloads must keep the same parameter indexes.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ApplicationState entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindDouble(2, appVersion);
        }
 
        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.bindString(3, colorcatchPass);
        }
 
        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.bindString(4, colorcatchSN);
        }
 
        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            stmt.bindLong(5, didInAppRestore ? 1L: 0L);
        }
 
        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            stmt.bindLong(6, workingColorPos);
        }
 
        Long defaultSwatchId = entity.getDefaultSwatchId();
        if (defaultSwatchId != null) {
            stmt.bindLong(7, defaultSwatchId);
        }
    }

    @Override
    public final void attachEntity(ApplicationState entity) {
        super.attachEntity(entity);
        // Gives the entity the session so getSwatch and update work on loaded instances.
        entity.attachToDaoSession(daoSession);
    }
    
    @Override
    public Long getKey(ApplicationState entity) {
        // A null entity yields a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ApplicationState entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override    
    public ApplicationState readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same reader serves rows
        // that have other columns first. Each column is null-checked so SQL NULL becomes a null
        // wrapper rather than 0 or false.
        ApplicationState entity = new ApplicationState( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // appVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // colorcatchPass
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // colorcatchSN
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // didInAppRestore
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // workingColorPos
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // defaultSwatchId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ApplicationState entity, int offset) {
        // Overwrites every field of an existing instance in place, writing null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppVersion(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setColorcatchPass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColorcatchSN(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDidInAppRestore(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setWorkingColorPos(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDefaultSwatchId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public final Long updateKeyAfterInsert(ApplicationState entity, long rowId) {
        // rowId is the value SQLite assigned, which for this table is also the _id column, so the
        // entity now holds the key it was stored under.
        entity.setId(rowId);
        return rowId;
    }
    
}
