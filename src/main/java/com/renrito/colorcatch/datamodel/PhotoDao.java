/*
 * Maps Photo entities to the nine-column PHOTO table and back. Dates are stored as epoch
 * milliseconds in integer columns, and each nullable field is left unbound, and so NULL, when it
 * is null; PROJECT_ID is NOT NULL and always bound. Entities the DAO attaches get the session
 * through attachEntity, which is what lets Photo resolve its relations and call delete or
 * updateDao. findByProjectId compiles its query once and reuses it with a new parameter value per
 * call.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes 0 to 8 follow the column order of createTable, the bind positions minus one, and
         * the cursor offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property AquisitionDate = new Property(2, java.util.Date.class, "aquisitionDate", false, "AQUISITION_DATE");
        public final static Property ModificationDate = new Property(3, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        /**
         * The property is named imageURL while Photo's field is imageUrl; Photo.makeUniqueImageUrl
         * queries the IMAGE_URL column through this property.
         */
        public final static Property ImageURL = new Property(4, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property PhotoSignature = new Property(5, String.class, "photoSignature", false, "PHOTO_SIGNATURE");
        /**
         * Declared with long.class to match the NOT NULL column and Photo's primitive field.
         */
        public final static Property ProjectId = new Property(6, long.class, "projectId", false, "PROJECT_ID");
        public final static Property ColorSampleId = new Property(7, Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID");
        public final static Property MaskColorSampleId = new Property(8, Long.class, "maskColorSampleId", false, "MASK_COLOR_SAMPLE_ID");
    }

    /**
     * Set once in the constructor and passed to every attached Photo.
     */
    public DaoSession daoSession;

    /**
     * Compiled lazily by findByProjectId and then shared by all callers.
     */
    public Query<Photo> projectPhotosQuery;

    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }    

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, repeated calls on an existing schema do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"AQUISITION_DATE\" INTEGER," + // 2: aquisitionDate
                "\"MODIFICATION_DATE\" INTEGER," + // 3: modificationDate
                "\"IMAGE_URL\" TEXT," + // 4: imageURL
                "\"PHOTO_SIGNATURE\" TEXT," + // 5: photoSignature
                "\"PROJECT_ID\" INTEGER NOT NULL ," + // 6: projectId
                "\"COLOR_SAMPLE_ID\" INTEGER," + // 7: colorSampleId
                "\"MASK_COLOR_SAMPLE_ID\" INTEGER);"); // 8: maskColorSampleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"");
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(Photo entity) {
        super.attachEntity(entity);
        // Goes through Photo.attachDao, which also takes the photo DAO from the session for delete
        // and updateDao.
        entity.attachDao(daoSession);
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Photo entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }    

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /** @inheritdoc */
    @Override    
    public final void bindValues(SQLiteStatement stmt, Photo entity) {
        // Null fields are skipped below, so clearing first is what leaves them as NULL; a reused
        // statement would otherwise keep the previous photo's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date aquisitionDate = entity.getAquisitionDate();
        if (aquisitionDate != null) {
            // Dates are stored as milliseconds: new Date(1000) binds 1000, and readEntity turns
            // 1000 back into a new Date.
            stmt.bindLong(3, aquisitionDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        String imageURL = entity.getImageUrl();
        if (imageURL != null) {
            stmt.bindString(5, imageURL);
        }
 
        String photoSignature = entity.getPhotoSignature();
        if (photoSignature != null) {
            stmt.bindString(6, photoSignature);
        }
        // Bound unconditionally, since the primitive cannot be null and the column is NOT NULL.
        stmt.bindLong(7, entity.getProjectId());
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(8, colorSampleId);
        }
 
        Long maskColorSampleId = entity.getMaskColorSampleId();
        if (maskColorSampleId != null) {
            stmt.bindLong(9, maskColorSampleId);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Photo entity) {
        // Same bindings as the SQLiteStatement variant, for greenDAO's statement wrapper; the two
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date aquisitionDate = entity.getAquisitionDate();
        if (aquisitionDate != null) {
            stmt.bindLong(3, aquisitionDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        String imageURL = entity.getImageUrl();
        if (imageURL != null) {
            stmt.bindString(5, imageURL);
        }
 
        String photoSignature = entity.getPhotoSignature();
        if (photoSignature != null) {
            stmt.bindString(6, photoSignature);
        }
        stmt.bindLong(7, entity.getProjectId());
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(8, colorSampleId);
        }
 
        Long maskColorSampleId = entity.getMaskColorSampleId();
        if (maskColorSampleId != null) {
            stmt.bindLong(9, maskColorSampleId);
        }
    }

    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // offset lets the photo's columns follow others in a joined cursor; each nullable column
        // is checked with isNull so that NULL becomes null rather than 0.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // aquisitionDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modificationDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageURL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoSignature
            cursor.getLong(offset + 6), // projectId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // colorSampleId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // maskColorSampleId
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refreshes an entity in place with the same column order; the relation caches are
        // untouched, so a getter reloads only if its key now differs from the cached one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAquisitionDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setModificationDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoSignature(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // PROJECT_ID is NOT NULL, so it is read without an isNull check.
        entity.setProjectId(cursor.getLong(offset + 6));
        entity.setColorSampleId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMaskColorSampleId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Photo entity, long rowId) {
        // The SQLite row id becomes the primary key, e.g. row 12 gives id 12, so isNew turns false
        // after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** Photos of the given project, ordered by acquisition date. */
    public List<Photo> findByProjectId(long projectId) {
        // The lock only guards building the shared query, so concurrent first calls compile it
        // once.
        synchronized (this) {
            if (projectPhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; its real value is set on each call below.
                queryBuilder.where(Properties.ProjectId.eq(null));
                // T is the alias greenDAO gives the main table; in ascending order SQLite puts
                // NULL acquisition dates first.
                queryBuilder.orderRaw("T.'AQUISITION_DATE' ASC");
                projectPhotosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance for the calling thread, so setting the parameter
        // here does not disturb other threads using the same compiled query.
        Query<Photo> query = projectPhotosQuery.forCurrentThread();
        query.setParameter(0, projectId);
        return query.list();
    }

}
