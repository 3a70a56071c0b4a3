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
 * DAO for table "LAST_LOGIN_INFO_HISTORY".
 */
public class LastLoginInfoHistoryDao extends AbstractDao<LastLoginInfoHistory, String> {

    public static final String TABLENAME = "LAST_LOGIN_INFO_HISTORY";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Password = new Property(1, String.class, "password", false, "PASSWORD");
        public final static Property Username1 = new Property(2, String.class, "username1", false, "USERNAME1");
        public final static Property Username2 = new Property(3, String.class, "username2", false, "USERNAME2");
        public final static Property Username3 = new Property(4, String.class, "username3", false, "USERNAME3");
        public final static Property Account = new Property(5, String.class, "account", false, "ACCOUNT");
        public final static Property EntName = new Property(6, String.class, "entName", false, "ENT_NAME");
        public final static Property AccountInfoStr = new Property(7, String.class, "accountInfoStr", false, "ACCOUNT_INFO_STR");
        public final static Property TenantsStr = new Property(8, String.class, "tenantsStr", false, "TENANTS_STR");
        public final static Property PositionsStr = new Property(9, String.class, "positionsStr", false, "POSITIONS_STR");
        public final static Property ChoiceTenantStr = new Property(10, String.class, "choiceTenantStr", false, "CHOICE_TENANT_STR");
        public final static Property ChoiceProductVersionStr = new Property(11, String.class, "choiceProductVersionStr", false, "CHOICE_PRODUCT_VERSION_STR");
        public final static Property ChoicePositionStr = new Property(12, String.class, "choicePositionStr", false, "CHOICE_POSITION_STR");
        public final static Property LoginType = new Property(13, int.class, "loginType", false, "LOGIN_TYPE");
        public final static Property UpdateTime = new Property(14, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public LastLoginInfoHistoryDao(DaoConfig config) {
        super(config);
    }

    public LastLoginInfoHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_LOGIN_INFO_HISTORY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + //
                "\"PASSWORD\" TEXT," + //
                "\"USERNAME1\" TEXT," + //
                "\"USERNAME2\" TEXT," + //
                "\"USERNAME3\" TEXT," + //
                "\"ACCOUNT\" TEXT," + //
                "\"ENT_NAME\" TEXT," + //
                "\"ACCOUNT_INFO_STR\" TEXT," + //
                "\"TENANTS_STR\" TEXT," + //
                "\"POSITIONS_STR\" TEXT," + //
                "\"CHOICE_TENANT_STR\" TEXT," + //
                "\"CHOICE_PRODUCT_VERSION_STR\" TEXT," + //
                "\"CHOICE_POSITION_STR\" TEXT," + //
                "\"LOGIN_TYPE\" INTEGER NOT NULL," + //
                "\"UPDATE_TIME\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_LOGIN_INFO_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastLoginInfoHistory entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(2, password);
        }
        String username1 = entity.getUsername1();
        if (username1 != null) {
            stmt.bindString(3, username1);
        }
        String username2 = entity.getUsername2();
        if (username2 != null) {
            stmt.bindString(4, username2);
        }
        String username3 = entity.getUsername3();
        if (username3 != null) {
            stmt.bindString(5, username3);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(6, account);
        }
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(7, entName);
        }
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(8, accountInfoStr);
        }
        String tenantsStr = entity.getTenantsStr();
        if (tenantsStr != null) {
            stmt.bindString(9, tenantsStr);
        }
        String positionsStr = entity.getPositionsStr();
        if (positionsStr != null) {
            stmt.bindString(10, positionsStr);
        }
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(11, choiceTenantStr);
        }
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(12, choiceProductVersionStr);
        }
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(13, choicePositionStr);
        }
        stmt.bindLong(14, entity.getLoginType());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastLoginInfoHistory entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(2, password);
        }
        String username1 = entity.getUsername1();
        if (username1 != null) {
            stmt.bindString(3, username1);
        }
        String username2 = entity.getUsername2();
        if (username2 != null) {
            stmt.bindString(4, username2);
        }
        String username3 = entity.getUsername3();
        if (username3 != null) {
            stmt.bindString(5, username3);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(6, account);
        }
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(7, entName);
        }
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(8, accountInfoStr);
        }
        String tenantsStr = entity.getTenantsStr();
        if (tenantsStr != null) {
            stmt.bindString(9, tenantsStr);
        }
        String positionsStr = entity.getPositionsStr();
        if (positionsStr != null) {
            stmt.bindString(10, positionsStr);
        }
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(11, choiceTenantStr);
        }
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(12, choiceProductVersionStr);
        }
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(13, choicePositionStr);
        }
        stmt.bindLong(14, entity.getLoginType());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LastLoginInfoHistory readEntity(Cursor cursor, int offset) {
        return new LastLoginInfoHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // password
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username1
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username2
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username3
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // account
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // entName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // accountInfoStr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tenantsStr
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // positionsStr
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // choiceTenantStr
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // choiceProductVersionStr
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // choicePositionStr
            cursor.getInt(offset + 13), // loginType
            cursor.getLong(offset + 14) // updateTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, LastLoginInfoHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPassword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsername3(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEntName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountInfoStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTenantsStr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPositionsStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChoiceTenantStr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChoiceProductVersionStr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setChoicePositionStr(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLoginType(cursor.getInt(offset + 13));
        entity.setUpdateTime(cursor.getLong(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(LastLoginInfoHistory entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(LastLoginInfoHistory entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LastLoginInfoHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
