/*
 * Maps HarmonyColor objects to the HARMONY_COLOR table for the greenDAO base class, in the same
 * layout as ColorSampleDao. It has static SQL to create and drop the table, bindValues writing
 * fields into four statement slots, and readEntity reading them back from four cursor columns. Two
 * lookups return the rows of one harmony ordered by position, and the rows that use one swatch
 * color ordered by harmony id. Each lookup builds its query once under the DAO lock and then runs
 * a per-thread copy. Harmony.getColors reaches this DAO through the session to fill its list.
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
* DAO for table "HARMONY_COLOR".
*/
public class HarmonyColorDao extends AbstractDao<HarmonyColor, Long> {

    public static final String TABLENAME = "HARMONY_COLOR";

    /**
     * Properties of entity HarmonyColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used by readEntity; each ordinal plus one is the
         * slot used by bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ColorPosition = new Property(1, Integer.class, "colorPosition", false, "COLOR_POSITION");
        /**
         * The two id columns are primitive long, which matches their NOT NULL columns.
         */
        public final static Property HarmonyId = new Property(2, long.class, "harmonyId", false, "HARMONY_ID");
        public final static Property SwatchColorId = new Property(3, long.class, "swatchColorId", false, "SWATCH_COLOR_ID");
    }

    public DaoSession daoSession;

    /**
     * Each query stays null until its find method first runs, and is then shared across threads.
     */
    public Query<HarmonyColor> harmonyQuery;
    public Query<HarmonyColor> swatchColorQuery;


    public HarmonyColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HARMONY_ID and SWATCH_COLOR_ID are NOT NULL, so every row must hold both ids.
        db.execSQL("CREATE TABLE " + constraint + "\"HARMONY_COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COLOR_POSITION\" INTEGER," + // 1: colorPosition
                "\"HARMONY_ID\" INTEGER NOT NULL ," + // 2: harmonyId
                "\"SWATCH_COLOR_ID\" INTEGER NOT NULL );"); // 3: swatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY_COLOR\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, HarmonyColor entity) {
        // Clearing leaves the id and position slots NULL when those fields are null; a NULL id
        // lets SQLite assign the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        // Always bound, since the primitive getters cannot return null; an id that was never set
        // is stored as 0.
        stmt.bindLong(3, entity.getHarmonyIdValue());
        stmt.bindLong(4, entity.getSwatchColorIdValue());
    }

    /**
     * Must bind the same slots as the DatabaseStatement overload above.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, HarmonyColor entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        stmt.bindLong(3, entity.getHarmonyIdValue());
        stmt.bindLong(4, entity.getSwatchColorIdValue());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public HarmonyColor readEntity(Cursor cursor, int offset) {
        // Columns 2 and 3 are read without isNull checks because the schema forbids NULL there.
        HarmonyColor entity = new HarmonyColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // colorPosition
            cursor.getLong(offset + 2), // harmonyId
            cursor.getLong(offset + 3) // swatchColorId
        );
        return entity;
    }
     
    /**
     * Refills an existing object in place, using the same offsets as the constructor variant.
     */
    @Override
    public void readEntity(Cursor cursor, HarmonyColor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHarmonyIdValue(cursor.getLong(offset + 2));
        entity.setSwatchColorIdValue(cursor.getLong(offset + 3));
     }
    
    @Override
    public final Long updateKeyAfterInsert(HarmonyColor entity, long rowId) {
        // rowId is the new row's SQLite rowid, which equals _id because that column is INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HarmonyColor entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HarmonyColor entity) {
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public final void attachEntity(HarmonyColor entity) {
        // The base class registers the entity first; then the entity receives the session so
        // getHarmony and getSwatchColor can reach other DAOs.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /** Internal query to resolve the "colors" to-many relationship of Harmony. */
    public List<HarmonyColor> findByHarmonyId(long harmonyId) {
        // The lock ensures harmonyQuery is built only once, even when several threads call this at
        // the same time.
        synchronized (this) {
            if (harmonyQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                // eq(null) only creates parameter 0; each call sets the real harmony id below.
                queryBuilder.where(Properties.HarmonyId.eq(null));
                // T is the query builder's alias for this table. Rows come back by position,
                // lowest first, and rows with a NULL position come before all others, because
                // SQLite sorts NULL first in ascending order.
                queryBuilder.orderRaw("T.'COLOR_POSITION' ASC");
                harmonyQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps one thread's parameter from overwriting another's.
        Query<HarmonyColor> query = harmonyQuery.forCurrentThread();
        query.setParameter(0, harmonyId);
        return query.list();
    }

    /** Loads the harmony colors that use a swatch color, ordered by harmony. */
    public List<HarmonyColor> findBySwatchColorId(long swatchColorId) {
        synchronized (this) {
            if (swatchColorQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SwatchColorId.eq(null));
                // Ordering by HARMONY_ID keeps the rows of each harmony together, lowest harmony
                // id first.
                queryBuilder.orderRaw("T.'HARMONY_ID' ASC");
                swatchColorQuery = queryBuilder.build();
            }
        }
        // As in findByHarmonyId, each thread binds its own swatch color id on its own copy of the
        // shared query.
        Query<HarmonyColor> query = swatchColorQuery.forCurrentThread();
        query.setParameter(0, swatchColorId);
        return query.list();
    }

}
