/*
 * Maps Project objects to the PROJECT SQLite table for greenDAO, with the Long projectId as key.
 * Column order must agree in four places: the Properties ordinals, createTable, the 1-based bind
 * indexes in both bindValues overloads, and the cursor offsets in both readEntity methods. A
 * column added or moved in one place but not the others shifts every later field. Dates are stored
 * as epoch milliseconds in INTEGER columns. After AbstractDao loads or inserts an entity,
 * attachEntity hands the session to Project, which makes its save, delete and lazy relation
 * getters usable.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "PROJECT".
 */
public class ProjectDao extends AbstractDao<Project, Long> {

    /**
     * greenDAO's table name for this DAO; createTable and dropTable spell the same name literally
     * in their SQL.
     */
    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals must match the column order in createTable and the cursor offsets in the two
         * readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property takes its ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal n corresponds to bind index n+1 and to cursor offset + n.
         */
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreationDate = new Property(2, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property ModificationDate = new Property(3, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property ContactId = new Property(4, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property LocationStreet1 = new Property(5, String.class, "locationStreet1", false, "LOCATION_STREET1");
        public final static Property LocationStreet2 = new Property(6, String.class, "locationStreet2", false, "LOCATION_STREET2");
        public final static Property LocationCP = new Property(7, String.class, "locationCP", false, "LOCATION_CP");
        public final static Property LocationCity = new Property(8, String.class, "locationCity", false, "LOCATION_CITY");
        public final static Property LocationState = new Property(9, String.class, "locationState", false, "LOCATION_STATE");
        public final static Property LocationCountry = new Property(10, String.class, "locationCountry", false, "LOCATION_COUNTRY");
        public final static Property LocationLatitude = new Property(11, Double.class, "locationLatitude", false, "LOCATION_LATITUDE");
        public final static Property LocationLongitude = new Property(12, Double.class, "locationLongitude", false, "LOCATION_LONGITUDE");
        public final static Property Notes = new Property(13, String.class, "notes", false, "NOTES");
        public final static Property VoiceNoteURL = new Property(14, String.class, "voiceNoteURL", false, "VOICE_NOTE_URL");
        /**
         * findByUuid filters on this property. The table declares no UNIQUE constraint on it, so
         * the database itself does not stop two rows from sharing a UUID.
         */
        public final static Property ProjectUUID = new Property(15, String.class, "projectUUID", false, "PROJECT_UUID");
    }

    /**
     * Kept so attachEntity can pass the session to each entity, which Project then uses to reach
     * the photo and sample DAOs.
     */
    public DaoSession daoSession;


    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this on an existing table does nothing
        // instead of raising an SQL error. _id is INTEGER PRIMARY KEY, which SQLite treats as the
        // rowid, so an insert with no id bound gets a fresh value.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATION_DATE\" INTEGER," + // 2: creationDate
                "\"MODIFICATION_DATE\" INTEGER," + // 3: modificationDate
                "\"CONTACT_ID\" INTEGER," + // 4: contactId
                "\"LOCATION_STREET1\" TEXT," + // 5: locationStreet1
                "\"LOCATION_STREET2\" TEXT," + // 6: locationStreet2
                "\"LOCATION_CP\" TEXT," + // 7: locationCP
                "\"LOCATION_CITY\" TEXT," + // 8: locationCity
                "\"LOCATION_STATE\" TEXT," + // 9: locationState
                "\"LOCATION_COUNTRY\" TEXT," + // 10: locationCountry
                "\"LOCATION_LATITUDE\" REAL," + // 11: locationLatitude
                "\"LOCATION_LONGITUDE\" REAL," + // 12: locationLongitude
                "\"NOTES\" TEXT," + // 13: notes
                "\"VOICE_NOTE_URL\" TEXT," + // 14: voiceNoteURL
                "\"PROJECT_UUID\" TEXT);"); // 15: projectUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT\"";
        db.execSQL(sql);
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    public final void attachEntity(Project entity) {
        // The superclass registration runs first. The entity then receives the session and this
        // DAO through Project.attachDao.
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Project entity) {
        // Clearing comes first because the statement is reused and a null field is simply not
        // bound. After clearBindings an unbound parameter is NULL, not the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getProjectId();
        if (id != null) {
            // Bind indexes are ordinal plus one because SQLite parameters start at 1. A null id
            // leaves parameter 1 NULL, so an insert gets a new rowid.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates become milliseconds since the epoch through getTime, which matches the INTEGER
            // column and readEntity's new Date(long).
            stmt.bindLong(3, creationDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(5, contactId);
        }
 
        String locationStreet1 = entity.getLocationStreet1();
        if (locationStreet1 != null) {
            stmt.bindString(6, locationStreet1);
        }
 
        String locationStreet2 = entity.getLocationStreet2();
        if (locationStreet2 != null) {
            stmt.bindString(7, locationStreet2);
        }
 
        String locationCP = entity.getLocationCP();
        if (locationCP != null) {
            stmt.bindString(8, locationCP);
        }
 
        String locationCity = entity.getLocationCity();
        if (locationCity != null) {
            stmt.bindString(9, locationCity);
        }
 
        String locationState = entity.getLocationState();
        if (locationState != null) {
            stmt.bindString(10, locationState);
        }
 
        String locationCountry = entity.getLocationCountry();
        if (locationCountry != null) {
            stmt.bindString(11, locationCountry);
        }
 
        Double locationLatitude = entity.getLocationLatitude();
        if (locationLatitude != null) {
            // Coordinates go into the REAL columns as doubles, and a null coordinate stays NULL
            // rather than becoming 0.0.
            stmt.bindDouble(12, locationLatitude);
        }
 
        Double locationLongitude = entity.getLocationLongitude();
        if (locationLongitude != null) {
            stmt.bindDouble(13, locationLongitude);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(14, notes);
        }
 
        String voiceNoteURL = entity.getVoiceNoteURL();
        if (voiceNoteURL != null) {
            stmt.bindString(15, voiceNoteURL);
        }
 
        String projectUUID = entity.getProjectUUID();
        if (projectUUID != null) {
            stmt.bindString(16, projectUUID);
        }
    }

    /**
     * Same mapping as the SQLiteStatement overload, but through greenDAO's Database wrapper, so
     * any change to one must be repeated in the other.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Project entity) {
        stmt.clearBindings();
 
        Long id = entity.getProjectId();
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
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(5, contactId);
        }
 
        String locationStreet1 = entity.getLocationStreet1();
        if (locationStreet1 != null) {
            stmt.bindString(6, locationStreet1);
        }
 
        String locationStreet2 = entity.getLocationStreet2();
        if (locationStreet2 != null) {
            stmt.bindString(7, locationStreet2);
        }
 
        String locationCP = entity.getLocationCP();
        if (locationCP != null) {
            stmt.bindString(8, locationCP);
        }
 
        String locationCity = entity.getLocationCity();
        if (locationCity != null) {
            stmt.bindString(9, locationCity);
        }
 
        String locationState = entity.getLocationState();
        if (locationState != null) {
            stmt.bindString(10, locationState);
        }
 
        String locationCountry = entity.getLocationCountry();
        if (locationCountry != null) {
            stmt.bindString(11, locationCountry);
        }
 
        Double locationLatitude = entity.getLocationLatitude();
        if (locationLatitude != null) {
            stmt.bindDouble(12, locationLatitude);
        }
 
        Double locationLongitude = entity.getLocationLongitude();
        if (locationLongitude != null) {
            stmt.bindDouble(13, locationLongitude);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(14, notes);
        }
 
        String voiceNoteURL = entity.getVoiceNoteURL();
        if (voiceNoteURL != null) {
            stmt.bindString(15, voiceNoteURL);
        }
 
        String projectUUID = entity.getProjectUUID();
        if (projectUUID != null) {
            stmt.bindString(16, projectUUID);
        }
    }

    @Override
    public Long getKey(Project entity) {
        // Returns null for a null entity or for one that has not been inserted yet.
        if(entity != null) {
            return entity.getProjectId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Project entity) {
        // Unlike getKey, this dereferences entity, so it must not be null. The result is true only
        // once the project has an id from an insert or a load.
        return entity.getProjectId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao it may write back into Project instances, for example
        // the new key through updateKeyAfterInsert after an insert.
        return true;
    }
    

    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // offset is added to every column index, so the entity's columns can start anywhere in the
        // cursor row. Each isNull check keeps SQL NULL as Java null, since getLong and getDouble
        // return primitives.
        Project entity = new Project( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modificationDate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // contactId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // locationStreet1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // locationStreet2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locationCP
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // locationCity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // locationState
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // locationCountry
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // locationLatitude
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // locationLongitude
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // notes
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // voiceNoteURL
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // projectUUID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Refreshes an existing instance in place, id included, using the same offsets as the
        // constructing form above.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setModificationDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setContactId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLocationStreet1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocationStreet2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocationCP(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocationCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocationState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocationCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocationLatitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLocationLongitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setNotes(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVoiceNoteURL(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProjectUUID(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first entity column, at offset + 0, the same position readEntity uses for
        // the id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    public final Long updateKeyAfterInsert(Project entity, long rowId) {
        // Stores the SQLite rowid as projectId, so Project.isTransient returns false after an
        // insert.
        entity.setProjectId(rowId);
        return rowId;
    }
    
}
