/*
 * Sets up the greenDAO schema at version 3 for four location-related tables. The constructor
 * registers each DAO class so that its DaoConfig lands in daoConfigMap, and newSession hands that
 * map to a DaoSession. The nested OpenHelper creates every table when the database is new.
 * DevOpenHelper answers any version change by dropping and recreating all tables, which loses the
 * stored rows.
 */
package com.ixrenix.apaas.app.enceladus.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value is what makes an open helper run onUpgrade against an existing database.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LbsUploadDataDao.createTable(db, ifNotExists);
        LocationConfigBeanDao.createTable(db, ifNotExists);
        LocationRecordBeanDao.createTable(db, ifNotExists);
        PersistentLocPointDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LbsUploadDataDao.dropTable(db, ifExists);
        LocationConfigBeanDao.dropTable(db, ifExists);
        LocationRecordBeanDao.dropTable(db, ifExists);
        PersistentLocPointDao.dropTable(db, ifExists);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Uses DevOpenHelper, so opening a database written under another schema version wipes its
        // tables.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Every DAO that DaoSession uses must be registered here, because DaoSession looks up each
        // config by class and clones it.
        super(db, SCHEMA_VERSION);
        registerDaoClass(LbsUploadDataDao.class);
        registerDaoClass(LocationConfigBeanDao.class);
        registerDaoClass(LocationRecordBeanDao.class);
        registerDaoClass(PersistentLocPointDao.class);
    }

    public DaoSession newSession() {
        // Sessions created this way get a Session identity scope, so loading the same row twice
        // within one session returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(Database)} *and*
     * drops all tables in {@link OpenHelper#onUpgrade(Database, int, int)}
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop uses IF EXISTS so that a partly created older schema does not make it fail;
            // onCreate then rebuilds all four tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Convenience class to derive from in your app.
     */
    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
    
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false, so this expects an empty database, and CREATE TABLE fails if a
            // table already exists.
            createAllTables(db, false);
        }
    }

}
