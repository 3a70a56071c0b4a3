/*
 * Maps LastLoginEntHistory objects to rows of a SQLite table through greenDAO's AbstractDao, keyed
 * by a Long _id. The table has 36 columns: a nullable INTEGER primary key, seven INTEGER NOT NULL
 * flag columns and 28 nullable TEXT columns, plus a unique index on ENT_NAME. Writes go through
 * bindValues, which puts each entity field into the statement parameter one past its Properties
 * ordinal. Reads go through readEntity, which takes each field from cursor column offset plus that
 * same ordinal. After an insert, updateKeyAfterInsert copies the row id SQLite assigned back into
 * the entity. The Properties ordinals, the createTable column list, the bind indices and the
 * constructor argument order in readEntity must all follow one sequence.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.sendqueue.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LAST_LOGIN_ENT_HISTORY".
*/
public class LastLoginEntHistoryDao extends AbstractDao<LastLoginEntHistory, Long> {

    /**
     * Must match the quoted table name in createTable, dropTable and the index statement. Those
     * statements spell the name out instead of using this constant, so a rename has to change all
     * of them.
     */
    public static final String TABLENAME = "LAST_LOGIN_ENT_HISTORY";

    /**
     * Properties of entity LastLoginEntHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the cursor column read in readEntity (plus offset) and is one less
         * than the bind index in bindValues, so _id at ordinal 0 is bound at index 1. Only _id is
         * marked as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * ENT_NAME is the column behind the unique index, so a query on EntName with a non-null
         * value returns at most one row. SQLite still lets several rows hold NULL in a unique
         * column.
         */
        public final static Property EntName = new Property(1, String.class, "entName", false, "ENT_NAME");
        public final static Property Business = new Property(2, String.class, "business", false, "BUSINESS");
        public final static Property Config = new Property(3, String.class, "config", false, "CONFIG");
        /**
         * Properties typed boolean.class map to INTEGER NOT NULL columns and are stored as 1 or 0.
         * There are seven of them, at ordinals 4, 12, 17, 25, 26, 28 and 29.
         */
        public final static Property Supportsmslogin = new Property(4, boolean.class, "supportsmslogin", false, "SUPPORTSMSLOGIN");
        public final static Property ResetPwdStrategy = new Property(5, String.class, "resetPwdStrategy", false, "RESET_PWD_STRATEGY");
        public final static Property Logo = new Property(6, String.class, "logo", false, "LOGO");
        public final static Property Background = new Property(7, String.class, "background", false, "BACKGROUND");
        public final static Property BgImageViewContentMode = new Property(8, String.class, "bgImageViewContentMode", false, "BG_IMAGE_VIEW_CONTENT_MODE");
        public final static Property Themecolor = new Property(9, String.class, "themecolor", false, "THEMECOLOR");
        public final static Property Skin = new Property(10, String.class, "skin", false, "SKIN");
        public final static Property Encryptpwd = new Property(11, String.class, "encryptpwd", false, "ENCRYPTPWD");
        public final static Property Forcechangepwd = new Property(12, boolean.class, "forcechangepwd", false, "FORCECHANGEPWD");
        public final static Property Initpassword = new Property(13, String.class, "initpassword", false, "INITPASSWORD");
        public final static Property Checkpwdexp = new Property(14, String.class, "checkpwdexp", false, "CHECKPWDEXP");
        public final static Property Changepwdtip = new Property(15, String.class, "changepwdtip", false, "CHANGEPWDTIP");
        public final static Property Openauths = new Property(16, String.class, "openauths", false, "OPENAUTHS");
        public final static Property Offlinebgload = new Property(17, boolean.class, "offlinebgload", false, "OFFLINEBGLOAD");
        public final static Property Litheform = new Property(18, String.class, "litheform", false, "LITHEFORM");
        public final static Property Ipaas = new Property(19, String.class, "ipaas", false, "IPAAS");
        public final static Property Supportqrcodelogin = new Property(20, String.class, "supportqrcodelogin", false, "SUPPORTQRCODELOGIN");
        public final static Property Localizing = new Property(21, String.class, "localizing", false, "LOCALIZING");
        public final static Property Flyeye = new Property(22, String.class, "flyeye", false, "FLYEYE");
        public final static Property Tenantcode = new Property(23, String.class, "tenantcode", false, "TENANTCODE");
        public final static Property Showappsgroupname = new Property(24, String.class, "showappsgroupname", false, "SHOWAPPSGROUPNAME");
        public final static Property Forcecamera = new Property(25, boolean.class, "forcecamera", false, "FORCECAMERA");
        public final static Property Startfalconservice = new Property(26, boolean.class, "startfalconservice", false, "STARTFALCONSERVICE");
        public final static Property Onlineservice = new Property(27, String.class, "onlineservice", false, "ONLINESERVICE");
        public final static Property Enablepagecache = new Property(28, boolean.class, "enablepagecache", false, "ENABLEPAGECACHE");
        public final static Property Pagecachecustomizable = new Property(29, boolean.class, "pagecachecustomizable", false, "PAGECACHECUSTOMIZABLE");
        public final static Property Protocol = new Property(30, String.class, "protocol", false, "PROTOCOL");
        public final static Property Entraw = new Property(31, String.class, "entraw", false, "ENTRAW");
        public final static Property Tenantraw = new Property(32, String.class, "tenantraw", false, "TENANTRAW");
        public final static Property Positionauth = new Property(33, String.class, "positionauth", false, "POSITIONAUTH");
        public final static Property Applistauth = new Property(34, String.class, "applistauth", false, "APPLISTAUTH");
        /**
         * This is the highest ordinal, 35. A column appended after it needs ordinal 36, bind index
         * 37 in both bindValues methods, a matching createTable entry, and a new constructor
         * argument and setter call in the two readEntity methods.
         */
        public final static Property AndroidFontSizeStandardization = new Property(35, String.class, "androidFontSizeStandardization", false, "ANDROID_FONT_SIZE_STANDARDIZATION");
    }


    /**
     * Builds the DAO without a session. The DaoConfig supplies the database and column metadata
     * that the base class uses to prepare its statements.
     */
    public LastLoginEntHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also hands a DaoSession to the base class, which keeps it
     * for session-level use.
     */
    public LastLoginEntHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement. With ifNotExists true, calling
        // createTable on an existing schema leaves both the table and the index as they are. With
        // false, execSQL throws on the first object that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with _id unbound (NULL) gets
        // a new id that is larger than any id used before, even after deletes. The seven flag
        // columns are NOT NULL, which bindValues meets by always binding 1 or 0. The unique index
        // on ENT_NAME is created right after this statement because it needs the table to exist.
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_LOGIN_ENT_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ENT_NAME\" TEXT," + // 1: entName
                "\"BUSINESS\" TEXT," + // 2: business
                "\"CONFIG\" TEXT," + // 3: config
                "\"SUPPORTSMSLOGIN\" INTEGER NOT NULL ," + // 4: supportsmslogin
                "\"RESET_PWD_STRATEGY\" TEXT," + // 5: resetPwdStrategy
                "\"LOGO\" TEXT," + // 6: logo
                "\"BACKGROUND\" TEXT," + // 7: background
                "\"BG_IMAGE_VIEW_CONTENT_MODE\" TEXT," + // 8: bgImageViewContentMode
                "\"THEMECOLOR\" TEXT," + // 9: themecolor
                "\"SKIN\" TEXT," + // 10: skin
                "\"ENCRYPTPWD\" TEXT," + // 11: encryptpwd
                "\"FORCECHANGEPWD\" INTEGER NOT NULL ," + // 12: forcechangepwd
                "\"INITPASSWORD\" TEXT," + // 13: initpassword
                "\"CHECKPWDEXP\" TEXT," + // 14: checkpwdexp
                "\"CHANGEPWDTIP\" TEXT," + // 15: changepwdtip
                "\"OPENAUTHS\" TEXT," + // 16: openauths
                "\"OFFLINEBGLOAD\" INTEGER NOT NULL ," + // 17: offlinebgload
                "\"LITHEFORM\" TEXT," + // 18: litheform
                "\"IPAAS\" TEXT," + // 19: ipaas
                "\"SUPPORTQRCODELOGIN\" TEXT," + // 20: supportqrcodelogin
                "\"LOCALIZING\" TEXT," + // 21: localizing
                "\"FLYEYE\" TEXT," + // 22: flyeye
                "\"TENANTCODE\" TEXT," + // 23: tenantcode
                "\"SHOWAPPSGROUPNAME\" TEXT," + // 24: showappsgroupname
                "\"FORCECAMERA\" INTEGER NOT NULL ," + // 25: forcecamera
                "\"STARTFALCONSERVICE\" INTEGER NOT NULL ," + // 26: startfalconservice
                "\"ONLINESERVICE\" TEXT," + // 27: onlineservice
                "\"ENABLEPAGECACHE\" INTEGER NOT NULL ," + // 28: enablepagecache
                "\"PAGECACHECUSTOMIZABLE\" INTEGER NOT NULL ," + // 29: pagecachecustomizable
                "\"PROTOCOL\" TEXT," + // 30: protocol
                "\"ENTRAW\" TEXT," + // 31: entraw
                "\"TENANTRAW\" TEXT," + // 32: tenantraw
                "\"POSITIONAUTH\" TEXT," + // 33: positionauth
                "\"APPLISTAUTH\" TEXT," + // 34: applistauth
                "\"ANDROID_FONT_SIZE_STANDARDIZATION\" TEXT);"); // 35: androidFontSizeStandardization
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LAST_LOGIN_ENT_HISTORY_ENT_NAME ON \"LAST_LOGIN_ENT_HISTORY\"" +
                " (\"ENT_NAME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes IDX_LAST_LOGIN_ENT_HISTORY_ENT_NAME, so no separate
        // index drop is needed. With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_LOGIN_ENT_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from one entity through greenDAO's
     * DatabaseStatement wrapper, where parameter n holds the Property with ordinal n-1. The
     * SQLiteStatement overload below does the same work with Android's statement type, so the two
     * must be changed together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LastLoginEntHistory entity) {
        // Statements are reused across entities, and clearing first is what turns each skipped
        // null field into a NULL parameter. Without it, a null field would keep the value bound
        // for the previous entity.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id stays unbound, so the insert writes NULL into the INTEGER PRIMARY KEY and
        // SQLite assigns the id. A non-null _id is written as given, and a plain insert fails if
        // that id is already in the table.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String entName = entity.getEntName();
        // A plain insert fails if another row already holds the same non-null entName, because of
        // the unique index. An empty string is bound as is and reads back as an empty string, not
        // as null.
        if (entName != null) {
            stmt.bindString(2, entName);
        }
 
        String business = entity.getBusiness();
        if (business != null) {
            stmt.bindString(3, business);
        }
 
        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(4, config);
        }
        // Flags come from a primitive getter and are always bound, true as 1L and false as 0L,
        // which meets the NOT NULL constraint. For example, supportsmslogin true binds 1 at index
        // 5 (ordinal 4).
        stmt.bindLong(5, entity.getSupportsmslogin() ? 1L: 0L);
 
        String resetPwdStrategy = entity.getResetPwdStrategy();
        if (resetPwdStrategy != null) {
            stmt.bindString(6, resetPwdStrategy);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(8, background);
        }
 
        String bgImageViewContentMode = entity.getBgImageViewContentMode();
        if (bgImageViewContentMode != null) {
            stmt.bindString(9, bgImageViewContentMode);
        }
 
        String themecolor = entity.getThemecolor();
        if (themecolor != null) {
            stmt.bindString(10, themecolor);
        }
 
        String skin = entity.getSkin();
        if (skin != null) {
            stmt.bindString(11, skin);
        }
 
        String encryptpwd = entity.getEncryptpwd();
        if (encryptpwd != null) {
            stmt.bindString(12, encryptpwd);
        }
        // Index 13 pairs with ordinal 12, FORCECHANGEPWD. Each bind index is the Property ordinal
        // plus one, because SQLite parameters start at 1 while Properties and cursor columns start
        // at 0.
        stmt.bindLong(13, entity.getForcechangepwd() ? 1L: 0L);
 
        String initpassword = entity.getInitpassword();
        if (initpassword != null) {
            stmt.bindString(14, initpassword);
        }
 
        String checkpwdexp = entity.getCheckpwdexp();
        if (checkpwdexp != null) {
            stmt.bindString(15, checkpwdexp);
        }
 
        String changepwdtip = entity.getChangepwdtip();
        if (changepwdtip != null) {
            stmt.bindString(16, changepwdtip);
        }
 
        String openauths = entity.getOpenauths();
        if (openauths != null) {
            stmt.bindString(17, openauths);
        }
        stmt.bindLong(18, entity.getOfflinebgload() ? 1L: 0L);
 
        String litheform = entity.getLitheform();
        if (litheform != null) {
            stmt.bindString(19, litheform);
        }
 
        String ipaas = entity.getIpaas();
        if (ipaas != null) {
            stmt.bindString(20, ipaas);
        }
 
        String supportqrcodelogin = entity.getSupportqrcodelogin();
        if (supportqrcodelogin != null) {
            stmt.bindString(21, supportqrcodelogin);
        }
 
        String localizing = entity.getLocalizing();
        if (localizing != null) {
            stmt.bindString(22, localizing);
        }
 
        String flyeye = entity.getFlyeye();
        if (flyeye != null) {
            stmt.bindString(23, flyeye);
        }
 
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(24, tenantcode);
        }
 
        String showappsgroupname = entity.getShowappsgroupname();
        if (showappsgroupname != null) {
            stmt.bindString(25, showappsgroupname);
        }
        // Two adjacent flags at indices 26 and 27 (ordinals 25 and 26), both always bound.
        stmt.bindLong(26, entity.getForcecamera() ? 1L: 0L);
        stmt.bindLong(27, entity.getStartfalconservice() ? 1L: 0L);
 
        String onlineservice = entity.getOnlineservice();
        if (onlineservice != null) {
            stmt.bindString(28, onlineservice);
        }
        stmt.bindLong(29, entity.getEnablepagecache() ? 1L: 0L);
        stmt.bindLong(30, entity.getPagecachecustomizable() ? 1L: 0L);
 
        String protocol = entity.getProtocol();
        if (protocol != null) {
            stmt.bindString(31, protocol);
        }
 
        String entraw = entity.getEntraw();
        if (entraw != null) {
            stmt.bindString(32, entraw);
        }
 
        String tenantraw = entity.getTenantraw();
        if (tenantraw != null) {
            stmt.bindString(33, tenantraw);
        }
 
        String positionauth = entity.getPositionauth();
        if (positionauth != null) {
            stmt.bindString(34, positionauth);
        }
 
        String applistauth = entity.getApplistauth();
        if (applistauth != null) {
            stmt.bindString(35, applistauth);
        }
 
        // Last field. Its index, 36, equals the number of Properties because every index is
        // shifted up by one.
        String androidFontSizeStandardization = entity.getAndroidFontSizeStandardization();
        if (androidFontSizeStandardization != null) {
            stmt.bindString(36, androidFontSizeStandardization);
        }
    }

    /**
     * Android SQLiteStatement counterpart of the method above, with the same indices and null
     * handling. greenDAO calls one or the other depending on the statement type it holds, so if
     * the two differ, the data stored depends on which path runs.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LastLoginEntHistory entity) {
        // Cleared for the same reason as above; leftover bindings would otherwise fill the null
        // fields.
        stmt.clearBindings();
 
        // A null _id is left unbound here too, so SQLite assigns the key on insert.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(2, entName);
        }
 
        String business = entity.getBusiness();
        if (business != null) {
            stmt.bindString(3, business);
        }
 
        String config = entity.getConfig();
        if (config != null) {
            stmt.bindString(4, config);
        }
        stmt.bindLong(5, entity.getSupportsmslogin() ? 1L: 0L);
 
        String resetPwdStrategy = entity.getResetPwdStrategy();
        if (resetPwdStrategy != null) {
            stmt.bindString(6, resetPwdStrategy);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(7, logo);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(8, background);
        }
 
        String bgImageViewContentMode = entity.getBgImageViewContentMode();
        if (bgImageViewContentMode != null) {
            stmt.bindString(9, bgImageViewContentMode);
        }
 
        String themecolor = entity.getThemecolor();
        if (themecolor != null) {
            stmt.bindString(10, themecolor);
        }
 
        String skin = entity.getSkin();
        if (skin != null) {
            stmt.bindString(11, skin);
        }
 
        String encryptpwd = entity.getEncryptpwd();
        if (encryptpwd != null) {
            stmt.bindString(12, encryptpwd);
        }
        stmt.bindLong(13, entity.getForcechangepwd() ? 1L: 0L);
 
        String initpassword = entity.getInitpassword();
        if (initpassword != null) {
            stmt.bindString(14, initpassword);
        }
 
        String checkpwdexp = entity.getCheckpwdexp();
        if (checkpwdexp != null) {
            stmt.bindString(15, checkpwdexp);
        }
 
        String changepwdtip = entity.getChangepwdtip();
        if (changepwdtip != null) {
            stmt.bindString(16, changepwdtip);
        }
 
        String openauths = entity.getOpenauths();
        if (openauths != null) {
            stmt.bindString(17, openauths);
        }
        stmt.bindLong(18, entity.getOfflinebgload() ? 1L: 0L);
 
        String litheform = entity.getLitheform();
        if (litheform != null) {
            stmt.bindString(19, litheform);
        }
 
        String ipaas = entity.getIpaas();
        if (ipaas != null) {
            stmt.bindString(20, ipaas);
        }
 
        String supportqrcodelogin = entity.getSupportqrcodelogin();
        if (supportqrcodelogin != null) {
            stmt.bindString(21, supportqrcodelogin);
        }
 
        String localizing = entity.getLocalizing();
        if (localizing != null) {
            stmt.bindString(22, localizing);
        }
 
        String flyeye = entity.getFlyeye();
        if (flyeye != null) {
            stmt.bindString(23, flyeye);
        }
 
        String tenantcode = entity.getTenantcode();
        if (tenantcode != null) {
            stmt.bindString(24, tenantcode);
        }
 
        String showappsgroupname = entity.getShowappsgroupname();
        if (showappsgroupname != null) {
            stmt.bindString(25, showappsgroupname);
        }
        stmt.bindLong(26, entity.getForcecamera() ? 1L: 0L);
        stmt.bindLong(27, entity.getStartfalconservice() ? 1L: 0L);
 
        String onlineservice = entity.getOnlineservice();
        if (onlineservice != null) {
            stmt.bindString(28, onlineservice);
        }
        stmt.bindLong(29, entity.getEnablepagecache() ? 1L: 0L);
        stmt.bindLong(30, entity.getPagecachecustomizable() ? 1L: 0L);
 
        String protocol = entity.getProtocol();
        if (protocol != null) {
            stmt.bindString(31, protocol);
        }
 
        String entraw = entity.getEntraw();
        if (entraw != null) {
            stmt.bindString(32, entraw);
        }
 
        String tenantraw = entity.getTenantraw();
        if (tenantraw != null) {
            stmt.bindString(33, tenantraw);
        }
 
        String positionauth = entity.getPositionauth();
        if (positionauth != null) {
            stmt.bindString(34, positionauth);
        }
 
        String applistauth = entity.getApplistauth();
        if (applistauth != null) {
            stmt.bindString(35, applistauth);
        }
 
        String androidFontSizeStandardization = entity.getAndroidFontSizeStandardization();
        if (androidFontSizeStandardization != null) {
            stmt.bindString(36, androidFontSizeStandardization);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null for a NULL _id. The base class can
        // use this key to find an already loaded entity before it builds a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LastLoginEntHistory readEntity(Cursor cursor, int offset) {
        // Arguments reach the LastLoginEntHistory constructor by position, so their order must
        // match that constructor's parameter list; swapping two String columns would still compile
        // but would mix up the fields. Column i of this entity is cursor column offset + i; for
        // example, with offset 5, skin (ordinal 10) is read from column 15. Text columns map NULL
        // to null. Flag columns are read with getShort, so a stored 1 becomes true and 0 becomes
        // false.
        LastLoginEntHistory entity = new LastLoginEntHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // entName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // business
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // config
            cursor.getShort(offset + 4) != 0, // supportsmslogin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resetPwdStrategy
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // logo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // background
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bgImageViewContentMode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // themecolor
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // skin
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // encryptpwd
            cursor.getShort(offset + 12) != 0, // forcechangepwd
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // initpassword
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // checkpwdexp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // changepwdtip
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // openauths
            cursor.getShort(offset + 17) != 0, // offlinebgload
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // litheform
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ipaas
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // supportqrcodelogin
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // localizing
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // flyeye
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // tenantcode
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // showappsgroupname
            cursor.getShort(offset + 25) != 0, // forcecamera
            cursor.getShort(offset + 26) != 0, // startfalconservice
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // onlineservice
            cursor.getShort(offset + 28) != 0, // enablepagecache
            cursor.getShort(offset + 29) != 0, // pagecachecustomizable
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // protocol
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // entraw
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // tenantraw
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // positionauth
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // applistauth
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35) // androidFontSizeStandardization
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LastLoginEntHistory entity, int offset) {
        // Refreshes an existing object in place from the same columns, calling each setter instead
        // of the constructor. Every field is overwritten, and a field becomes null wherever its
        // column is NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBusiness(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConfig(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Flag columns are NOT NULL, so they skip the isNull check, and any non-zero stored value
        // reads as true.
        entity.setSupportsmslogin(cursor.getShort(offset + 4) != 0);
        entity.setResetPwdStrategy(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBackground(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBgImageViewContentMode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThemecolor(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSkin(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEncryptpwd(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setForcechangepwd(cursor.getShort(offset + 12) != 0);
        entity.setInitpassword(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCheckpwdexp(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChangepwdtip(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOpenauths(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOfflinebgload(cursor.getShort(offset + 17) != 0);
        entity.setLitheform(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIpaas(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSupportqrcodelogin(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLocalizing(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFlyeye(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTenantcode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setShowappsgroupname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setForcecamera(cursor.getShort(offset + 25) != 0);
        entity.setStartfalconservice(cursor.getShort(offset + 26) != 0);
        entity.setOnlineservice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setEnablepagecache(cursor.getShort(offset + 28) != 0);
        entity.setPagecachecustomizable(cursor.getShort(offset + 29) != 0);
        entity.setProtocol(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setEntraw(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTenantraw(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPositionauth(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setApplistauth(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setAndroidFontSizeStandardization(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(LastLoginEntHistory entity, long rowId) {
        // rowId is what SQLite returned for the insert. Because _id is the INTEGER PRIMARY KEY, it
        // equals the rowid, and writing it back lets later updates and deletes find the row by
        // key. For example, the first insert with _id null into a table that has never held rows
        // returns rowId 1, and the entity's _id becomes 1.
        entity.set_id(rowId);
        // The returned key is what the base class uses to attach the entity after the insert.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LastLoginEntHistory entity) {
        // A null entity yields null instead of throwing. A non-null entity without an id also
        // yields null, the same result as for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LastLoginEntHistory entity) {
        // Unlike getKey, this reads from the entity directly, so the caller must pass a non-null
        // entity. True means the entity already carries an _id, either set by hand or written back
        // by updateKeyAfterInsert.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type can be changed in place. This matches
        // the setters called by updateKeyAfterInsert and by the refreshing readEntity.
        return true;
    }
    
}
