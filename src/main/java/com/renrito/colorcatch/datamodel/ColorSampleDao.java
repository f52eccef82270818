/*
 * Maps ColorSample objects to rows of the COLOR_SAMPLE table for the greenDAO base class. The
 * static table methods run plain SQL. The two bindValues overloads copy entity fields into
 * statement slots 1 to 9, and the readEntity overloads copy cursor columns at offsets 0 to 8 back
 * into an entity. The column order in createTable, Properties, bindValues and readEntity must stay
 * the same, because each of them addresses columns by position. findByProjectId builds one shared
 * query on its first call and then runs a per-thread copy of it.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
* DAO for table "COLOR_SAMPLE".
*/
public class ColorSampleDao extends AbstractDao<ColorSample, Long> {

    /**
     * Matches the quoted table name written into createTable and dropTable, so all three must
     * change together if the table is renamed.
     */
    public static final String TABLENAME = "COLOR_SAMPLE";

    /**
     * Properties of entity ColorSample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the column ordinal, Java type, field name, primary-key flag and
         * column name. The ordinal equals the cursor offset used in readEntity, so Id is read at
         * offset+0 and ProjectId at offset+8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreationDate = new Property(2, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Harmony = new Property(3, String.class, "harmony", false, "HARMONY");
        public final static Property Notes = new Property(4, String.class, "notes", false, "NOTES");
        public final static Property SampleType = new Property(5, Integer.class, "sampleType", false, "SAMPLE_TYPE");
        /**
         * HarmonyType is the only primitive int here and matches the NOT NULL column, so
         * bindValues binds it without a null check and readEntity reads it without isNull.
         */
        public final static Property HarmonyType = new Property(6, int.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property ImageURL = new Property(7, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property ProjectId = new Property(8, Long.class, "projectId", false, "PROJECT_ID");
    }

    /**
     * Session handed to each attached entity so that entity can reach the DAOs of related tables;
     * the constructor sets it.
     */
    public DaoSession daoSession;

    /**
     * Built lazily by findByProjectId under the DAO lock and then shared; it stays null until the
     * first call.
     */
    public Query<ColorSample> projectQuery;


    public ColorSampleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, which is why
        // updateKeyAfterInsert can copy the insert row id straight into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"COLOR_SAMPLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATION_DATE\" INTEGER," + // 2: creationDate
                "\"HARMONY\" TEXT," + // 3: harmony
                "\"NOTES\" TEXT," + // 4: notes
                "\"SAMPLE_TYPE\" INTEGER," + // 5: sampleType
                "\"HARMONY_TYPE\" INTEGER NOT NULL ," + // 6: harmonyType
                "\"IMAGE_URL\" TEXT," + // 7: imageURL
                "\"PROJECT_ID\" INTEGER);"); // 8: projectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP raises an SQL error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR_SAMPLE\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ColorSample entity) {
        // Clearing first means a slot whose field is null stays unbound and is stored as NULL;
        // otherwise a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite assigns a new rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates are stored as epoch milliseconds from getTime. For example, a date one second
            // after the epoch is stored as 1000, and readEntity turns that long back into a Date.
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        // Bound without a null check because harmonyType is declared as int in Properties and the
        // column is NOT NULL.
        stmt.bindLong(7, entity.getHarmonyType());
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    /**
     * Same slot mapping as the DatabaseStatement overload, here for the platform SQLiteStatement
     * type; the two overloads must change together.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, ColorSample entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        stmt.bindLong(7, entity.getHarmonyType());
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    /**
     * The key sits in the first column of this entity's window in the row, so it is read at
     * offset+0; the result is null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    @Override
    public ColorSample readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. Each nullable column is
        // checked with isNull first, so SQL NULL becomes a Java null rather than a default number
        // or value.
        ColorSample entity = new ColorSample( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // harmony
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // notes
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sampleType
            cursor.getInt(offset + 6), // harmonyType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageURL
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // projectId
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, using the same column offsets as the constructor
     * variant above.
     */
    @Override
    public void readEntity(Cursor cursor, ColorSample entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setHarmony(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNotes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSampleType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHarmonyType(cursor.getInt(offset + 6));
        entity.setImageURL(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProjectId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    @Override
    public final Long updateKeyAfterInsert(ColorSample entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which equals _id because that column is
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ColorSample entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ColorSample entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public final void attachEntity(ColorSample entity) {
        // The base class registers the entity first; then the entity receives the session so its
        // own relation lookups can use it.
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /** Loads the samples of a project, ordered by creation date. */
    public List<ColorSample> findByProjectId(Long projectId) {
        // The lock ensures only one thread builds projectQuery; once built, every thread shares
        // it.
        synchronized (this) {
            if (projectQuery == null) {
                QueryBuilder<ColorSample> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the query; the real project id is set on
                // each call below.
                queryBuilder.where(Properties.ProjectId.eq(null));
                // T is the alias the query builder gives the main table, so rows come back by
                // creation date, oldest first.
                queryBuilder.orderRaw("T.'CREATION_DATE' ASC");
                projectQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting the parameter cannot
        // change a query another thread is running.
        Query<ColorSample> query = projectQuery.forCurrentThread();
        query.setParameter(0, projectId);
        return query.list();
    }

}
