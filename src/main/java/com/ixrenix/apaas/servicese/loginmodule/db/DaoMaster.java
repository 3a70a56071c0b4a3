/*
 * Defines schema version 3 of the login-history database for greenDAO. It registers four DAO
 * classes so that their configs fill daoConfigMap, and each newSession hands that map to a new
 * DaoSession. createAllTables and dropAllTables run the table statements of all four DAOs.
 * OpenHelper creates the tables when a database is first opened. DevOpenHelper, on a version
 * increase, drops every table and creates it again, which loses all stored rows.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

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
     * Passed to the base master and to both helpers; raising it makes an existing database go
     * through onUpgrade, which in DevOpenHelper wipes all four tables.
     */
    public static final int SCHEMA_VERSION = 3;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statements include IF NOT EXISTS, so calling this on tables
        // that already exist does not fail.
        ChoicePositionHistoryDao.createTable(db, ifNotExists);
        ChoiceTenantHistoryDao.createTable(db, ifNotExists);
        LastLoginEntHistoryDao.createTable(db, ifNotExists);
        LastLoginInfoHistoryDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        ChoicePositionHistoryDao.dropTable(db, ifExists);
        ChoiceTenantHistoryDao.dropTable(db, ifExists);
        LastLoginEntHistoryDao.dropTable(db, ifExists);
        LastLoginInfoHistoryDao.dropTable(db, ifExists);
    }

    /**
     * Opens a writable database through DevOpenHelper, so a database on an older schema version
     * loses its data. It returns a session whose identity scope is Session.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass puts a config into daoConfigMap; a DAO left out here has no entry, and
     * DaoSession's constructor fails on it.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChoicePositionHistoryDao.class);
        registerDaoClass(ChoiceTenantHistoryDao.class);
        registerDaoClass(LastLoginEntHistoryDao.class);
        registerDaoClass(LastLoginInfoHistoryDao.class);
    }

    public DaoSession newSession() {
        // With the Session scope, each session caches loaded entities by key, separately from
        // other sessions.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The caller picks the caching behaviour, for example IdentityScopeType.None to turn entity
     * caching off.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means plain CREATE TABLE; this runs on a new database, and from onUpgrade only
            // after all the tables have been dropped.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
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
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping " +
                    "all tables");
            // ifExists true keeps a missing table from stopping the drop; onCreate then builds the
            // tables again at SCHEMA_VERSION.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
