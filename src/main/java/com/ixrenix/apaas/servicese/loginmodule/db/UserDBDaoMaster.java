/*
 * Defines a greenDAO schema at version 17 that covers nine tables, creating, dropping and
 * registering the same nine DAOs, and hands out sessions over the database. OpenHelper creates
 * every table on a fresh file. On a version change, DevOpenHelper first reads the latest login
 * info, the latest enterprise entry and the whole enterprise history from the old tables, then
 * passes them to UserInfoDB and UpdateAutoLogin, and finally drops and recreates all tables. The
 * three private query methods read columns by name and handle a missing table or column by logging
 * it and returning null, an empty list or whatever was read before the failure, so the upgrade
 * still runs to the end.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrenix.apaas.sendqueue.DaoMaster;
import com.ixrenix.apaas.sendqueue.DaoSession;
import com.ixrenix.apaas.sendqueue.SendQueueBeanDao;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.servicese.loginmodule.UpdateAutoLogin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 17): knows all DAOs.
 */
public class UserDBDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes a database stored at a lower version go through onUpgrade the next
     * time it is opened through DevOpenHelper, which empties and rebuilds every table.
     */
    public static final int SCHEMA_VERSION = 17;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Every DAO created here must also be dropped in dropAllTables and registered in the
        // constructor; otherwise an upgrade leaves a stale table behind or a session lacks that
        // DAO.
        SendQueueBeanDao.createTable(db, ifNotExists);
        MessageBeanDao.createTable(db, ifNotExists);
        MessageTimeBeanDao.createTable(db, ifNotExists);
        MessageUnreadBeanDao.createTable(db, ifNotExists);
        ChoicePositionHistoryDao.createTable(db, ifNotExists);
        ChoiceTenantHistoryDao.createTable(db, ifNotExists);
        LastLoginEntHistoryDao.createTable(db, ifNotExists);
        LastLoginInfoHistoryDao.createTable(db, ifNotExists);
        LoginEntHistoryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // During upgrade this is called with ifExists true, so a table that the old version never
        // had does not stop the drop.
        SendQueueBeanDao.dropTable(db, ifExists);
        MessageBeanDao.dropTable(db, ifExists);
        MessageTimeBeanDao.dropTable(db, ifExists);
        MessageUnreadBeanDao.dropTable(db, ifExists);
        ChoicePositionHistoryDao.dropTable(db, ifExists);
        ChoiceTenantHistoryDao.dropTable(db, ifExists);
        LastLoginEntHistoryDao.dropTable(db, ifExists);
        LastLoginInfoHistoryDao.dropTable(db, ifExists);
        LoginEntHistoryDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opening through DevOpenHelper means an older database file is upgraded, and its tables
        // rebuilt, before the session is returned; the session is built by the sendqueue
        // DaoMaster, not by this class.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Both constructors pin the helper to SCHEMA_VERSION, which Android compares with the
         * stored version to decide between onCreate and onUpgrade.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs either on a database with no schema yet
            // or right after dropAllTables in onUpgrade, so no table is expected to exist yet.
            createAllTables(db, false);
        }
    }

    /** Saves the old login data, then drops and recreates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version1111111 " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Clears UserInfoDB's cached last-login enterprise and raises its upgrade flag before
            // any of the saves below are called.
            UserInfoDB.invalidateLastLoginEntCache();
            UserInfoDB.isOnUpgrade = true;
            // The old rows must be read before dropAllTables destroys them; each query catches its
            // own failure, so a missing old table gives null or an empty list and the upgrade
            // continues.
            UserInfoDB.saveLastLoginInfo(queryOldLoginDataWithDb(db), queryOldLogEntinDataWithDb(db));
            UserInfoDB.saveChoicePositionHistory(db, queryOldLoginDataWithDb(db));
            // Passes the complete enterprise history list, which may be empty, to UpdateAutoLogin.
            UpdateAutoLogin.Companion.setLoginEntHistory(queryOldLoginEntHistoryWithDb(db));
            // Rebuilds every table, empty, at SCHEMA_VERSION; any old row that was not passed on
            // above is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public UserDBDaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase adapter.
        this(new StandardDatabase(db));
    }

    public UserDBDaoMaster(Database db) {
        // Registering puts a DaoConfig for each DAO class into daoConfigMap, which each session
        // created below receives.
        super(db, SCHEMA_VERSION);
        registerDaoClass(SendQueueBeanDao.class);
        registerDaoClass(MessageBeanDao.class);
        registerDaoClass(MessageTimeBeanDao.class);
        registerDaoClass(MessageUnreadBeanDao.class);
        registerDaoClass(ChoicePositionHistoryDao.class);
        registerDaoClass(ChoiceTenantHistoryDao.class);
        registerDaoClass(LastLoginEntHistoryDao.class);
        registerDaoClass(LastLoginInfoHistoryDao.class);
        registerDaoClass(LoginEntHistoryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses session scope: within one DaoSession, loading the same key again returns the same
        // cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope; for example, IdentityScopeType.None makes each load
        // build a fresh entity.
        return new DaoSession(db, type, daoConfigMap);
    }

    private static LastLoginEntHistory queryOldLogEntinDataWithDb(Database db) {
        LastLoginEntHistory result = null;
        Cursor cursor = null;
        try {
            // ORDER BY _id DESC with LIMIT 1 keeps only the row with the highest _id, so the loop
            // body runs at most once.
            String sql = "SELECT * FROM LAST_LOGIN_ENT_HISTORY ORDER BY _id DESC LIMIT 1";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // result is assigned before any column is read, so if a later read throws, the
                    // caught exception leaves the partly filled entity as the return value.
                    result = new LastLoginEntHistory();
                    // Columns are found by name, so their order in the old table does not matter;
                    // a column that is absent gives index -1, and reading it throws into the catch
                    // below.
                    result.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                    result.setEntName(cursor.getString(cursor.getColumnIndex("ENT_NAME")));
                    result.setBusiness(cursor.getString(cursor.getColumnIndex("BUSINESS")));
                    result.setConfig(cursor.getString(cursor.getColumnIndex("CONFIG")));
                    // Flags are stored as integers; only 1 maps to true, and any other value maps
                    // to false.
                    result.setSupportsmslogin(cursor.getInt(cursor.getColumnIndex("SUPPORTSMSLOGIN")) == 1);
                    result.setResetPwdStrategy(cursor.getString(cursor.getColumnIndex("RESET_PWD_STRATEGY")));
                    result.setLogo(cursor.getString(cursor.getColumnIndex("LOGO")));
                    result.setBackground(cursor.getString(cursor.getColumnIndex("BACKGROUND")));
                    result.setBgImageViewContentMode(cursor.getString(cursor.getColumnIndex("BG_IMAGE_VIEW_CONTENT_MODE")));
                    result.setThemecolor(cursor.getString(cursor.getColumnIndex("THEMECOLOR")));
                    result.setSkin(cursor.getString(cursor.getColumnIndex("SKIN")));
                    result.setEncryptpwd(cursor.getString(cursor.getColumnIndex("ENCRYPTPWD")));
                    result.setForcechangepwd(cursor.getInt(cursor.getColumnIndex("FORCECHANGEPWD")) == 1);
                    result.setInitpassword(cursor.getString(cursor.getColumnIndex("INITPASSWORD")));
                    result.setCheckpwdexp(cursor.getString(cursor.getColumnIndex("CHECKPWDEXP")));
                    result.setChangepwdtip(cursor.getString(cursor.getColumnIndex("CHANGEPWDTIP")));
                    result.setOpenauths(cursor.getString(cursor.getColumnIndex("OPENAUTHS")));
                    result.setOfflinebgload(cursor.getInt(cursor.getColumnIndex("OFFLINEBGLOAD")) == 1);
                    result.setLitheform(cursor.getString(cursor.getColumnIndex("LITHEFORM")));
                    result.setIpaas(cursor.getString(cursor.getColumnIndex("IPAAS")));
                    result.setSupportqrcodelogin(cursor.getString(cursor.getColumnIndex("SUPPORTQRCODELOGIN")));
                    result.setLocalizing(cursor.getString(cursor.getColumnIndex("LOCALIZING")));
                    result.setFlyeye(cursor.getString(cursor.getColumnIndex("FLYEYE")));
                    result.setTenantcode(cursor.getString(cursor.getColumnIndex("TENANTCODE")));
                    result.setShowappsgroupname(cursor.getString(cursor.getColumnIndex("SHOWAPPSGROUPNAME")));
                    result.setForcecamera(cursor.getInt(cursor.getColumnIndex("FORCECAMERA")) == 1);
                    result.setStartfalconservice(cursor.getInt(cursor.getColumnIndex("STARTFALCONSERVICE")) == 1);
                    result.setOnlineservice(cursor.getString(cursor.getColumnIndex("ONLINESERVICE")));
                    result.setEnablepagecache(cursor.getInt(cursor.getColumnIndex("ENABLEPAGECACHE")) == 1);
                    result.setPagecachecustomizable(cursor.getInt(cursor.getColumnIndex("PAGECACHECUSTOMIZABLE")) == 1);
                    result.setProtocol(cursor.getString(cursor.getColumnIndex("PROTOCOL")));
                    result.setEntraw(cursor.getString(cursor.getColumnIndex("ENTRAW")));
                    result.setTenantraw(cursor.getString(cursor.getColumnIndex("TENANTRAW")));
                    result.setPositionauth(cursor.getString(cursor.getColumnIndex("POSITIONAUTH")));
                    result.setApplistauth(cursor.getString(cursor.getColumnIndex("APPLISTAUTH")));
                    // This column is read only when present, so an old table without it still
                    // yields an entity, with that field left unset.
                    int androidFontSizeStandardizationIndex = cursor.getColumnIndex("ANDROID_FONT_SIZE_STANDARDIZATION");
                    if (androidFontSizeStandardizationIndex != -1) {
                        result.setAndroidFontSizeStandardization(cursor.getString(androidFontSizeStandardizationIndex));
                    }
                    Log.e("UserDBUpgrade", "查询旧表数据失败:   entName:" + result.entName + "   business:" + result.business);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("UserDBUpgrade","查询旧表数据失败:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when the table is empty or missing, or when the query fails before the
        // first row.
        return result;
    }

    private static List<LoginEntHistory> queryOldLoginEntHistoryWithDb(Database db) {
        List<LoginEntHistory> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Reads every row with no ordering, so the list mirrors the whole old table.
            String sql = "SELECT * FROM LOGIN_ENT_HISTORY";
            cursor = db.rawQuery(sql, null);
            // moveToNext from the initial position lands on the first row and then steps through
            // each later one; an empty table gives an empty list.
            while (cursor.moveToNext()) {
                LoginEntHistory loginEntHistory = new LoginEntHistory();
                // ENT_NAME and UPDATE_TIME are read without a guard, so a table lacking either one
                // throws and only the rows gathered so far are returned; the later columns are
                // read only when present.
                loginEntHistory.setEntName(cursor.getString(cursor.getColumnIndex("ENT_NAME")));
                loginEntHistory.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME")));
                int accountIndex = cursor.getColumnIndex("ACCOUNT");
                if (accountIndex != -1) {
                    loginEntHistory.setAccount(cursor.getString(accountIndex));
                }
                int passwordIndex = cursor.getColumnIndex("PASSWORD");
                if (passwordIndex != -1) {
                    loginEntHistory.setPassword(cursor.getString(passwordIndex));
                }
                int choiceTenantStrIndex = cursor.getColumnIndex("CHOICE_TENANT_STR");
                if (choiceTenantStrIndex != -1) {
                    loginEntHistory.setChoiceTenantStr(cursor.getString(choiceTenantStrIndex));
                }
                int choiceProductVersionStrIndex = cursor.getColumnIndex("CHOICE_PRODUCT_VERSION_STR");
                if (choiceProductVersionStrIndex != -1) {
                    loginEntHistory.setChoiceProductVersionStr(cursor.getString(choiceProductVersionStrIndex));
                }
                int choicePositionStrIndex = cursor.getColumnIndex("CHOICE_POSITION_STR");
                if (choicePositionStrIndex != -1) {
                    loginEntHistory.setChoicePositionStr(cursor.getString(choicePositionStrIndex));
                }
                int lastLoginTimeIndex = cursor.getColumnIndex("LAST_LOGIN_TIME");
                if (lastLoginTimeIndex != -1) {
                    loginEntHistory.setLastLoginTime(cursor.getLong(lastLoginTimeIndex));
                }
                result.add(loginEntHistory);
            }
        } catch (Exception e) {
            Log.e("UserDBUpgrade", "查询旧企业历史表数据失败:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: the list is empty when the table is empty or missing.
        return result;
    }

    private static List<LastLoginInfoHistory> queryOldLoginDataWithDb(Database db) {
        List<LastLoginInfoHistory> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects the single most recently updated login, so the returned list holds at most
            // one entry.
            String sql = "SELECT * FROM LAST_LOGIN_INFO_HISTORY ORDER BY UPDATE_TIME DESC LIMIT 1";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    LastLoginInfoHistory lastLoginInfoHistory = new LastLoginInfoHistory();
                    lastLoginInfoHistory.setId(cursor.getString(cursor.getColumnIndex("ID")));
                    lastLoginInfoHistory.setAccount(cursor.getString(cursor.getColumnIndex("ACCOUNT")));
                    lastLoginInfoHistory.setUsername1(cursor.getString(cursor.getColumnIndex("USERNAME1")));
                    lastLoginInfoHistory.setUsername2(cursor.getString(cursor.getColumnIndex("USERNAME2")));
                    lastLoginInfoHistory.setUsername3(cursor.getString(cursor.getColumnIndex("USERNAME3")));
                    lastLoginInfoHistory.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                    lastLoginInfoHistory.setEntName(cursor.getString(cursor.getColumnIndex("ENT_NAME")));
                    lastLoginInfoHistory.setAccountInfoStr(cursor.getString(cursor.getColumnIndex("ACCOUNT_INFO_STR")));
                    lastLoginInfoHistory.setTenantsStr(cursor.getString(cursor.getColumnIndex("TENANTS_STR")));
                    lastLoginInfoHistory.setPositionsStr(cursor.getString(cursor.getColumnIndex("POSITIONS_STR")));
                    lastLoginInfoHistory.setChoiceTenantStr(cursor.getString(cursor.getColumnIndex("CHOICE_TENANT_STR")));
                    lastLoginInfoHistory.setChoiceProductVersionStr(cursor.getString(cursor.getColumnIndex("CHOICE_PRODUCT_VERSION_STR")));
                    lastLoginInfoHistory.setChoicePositionStr(cursor.getString(cursor.getColumnIndex("CHOICE_POSITION_STR")));
                    lastLoginInfoHistory.setLoginType(cursor.getInt(cursor.getColumnIndex("LOGIN_TYPE")));
                    lastLoginInfoHistory.setUpdateTime(cursor.getLong(cursor.getColumnIndex("UPDATE_TIME")));
                    result.add(lastLoginInfoHistory);
                    Log.d("UserDBUpgrade", lastLoginInfoHistory.toString());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The throwable is passed so that its stack trace is logged; if the failure happens
            // before the add, the list is returned empty.
            Log.e("UserDBUpgrade", "查询旧表数据失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
