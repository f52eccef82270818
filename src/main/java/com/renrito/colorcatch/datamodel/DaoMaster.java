/*
 * Holds the schema version and the set of DAO classes. The static methods create or drop every
 * table in one fixed order. The open helpers call them when the database is first created or
 * upgraded. An instance builds one config per DAO, and each new DaoSession copies those configs. A
 * new table must be added to createAllTables, dropAllTables and the constructor alike, or it will
 * be created but never dropped, or registered without a table.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; raising it makes the platform call onUpgrade with the old and new
     * numbers.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes, the first table that already exists raises
        // an SQL error and stops the rest.
        ApplicationStateDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
        ColorSampleDao.createTable(db, ifNotExists);
        HarmonyDao.createTable(db, ifNotExists);
        HarmonyColorDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        SwatchDao.createTable(db, ifNotExists);
        SwatchColorDao.createTable(db, ifNotExists);
        SwatchPageDao.createTable(db, ifNotExists);
        TextureDao.createTable(db, ifNotExists);
        TextureGroupDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ApplicationStateDao.dropTable(db, ifExists);
        ColorDao.dropTable(db, ifExists);
        ColorSampleDao.dropTable(db, ifExists);
        HarmonyDao.dropTable(db, ifExists);
        HarmonyColorDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        SwatchDao.dropTable(db, ifExists);
        SwatchColorDao.dropTable(db, ifExists);
        SwatchPageDao.dropTable(db, ifExists);
        TextureDao.dropTable(db, ifExists);
        TextureGroupDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it leaves onUpgrade to subclasses, which decide how to move from one schema
     * version to the next.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Tables are created without IF NOT EXISTS, since onCreate runs only for a database
            // that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            String message = "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            // Every table is dropped with IF EXISTS and then rebuilt, so all stored rows are lost
            // whatever the old version was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig for that DAO class in daoConfigMap, which the
        // DaoSession constructor then looks up by class.
        registerDaoClass(ApplicationStateDao.class);
        registerDaoClass(ColorDao.class);
        registerDaoClass(ColorSampleDao.class);
        registerDaoClass(HarmonyDao.class);
        registerDaoClass(HarmonyColorDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(SwatchDao.class);
        registerDaoClass(SwatchColorDao.class);
        registerDaoClass(SwatchPageDao.class);
        registerDaoClass(TextureDao.class);
        registerDaoClass(TextureGroupDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope keeps one object per loaded row within a session, so loading
        // the same key twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
