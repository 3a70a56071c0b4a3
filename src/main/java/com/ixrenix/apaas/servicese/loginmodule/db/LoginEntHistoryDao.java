/*
 * Maps LoginEntHistory objects to rows of the LOGIN_ENT_HISTORY table for greenDAO, keyed by the
 * entity's entName string. The Properties ordinals, the column order in createTable, the 1-based
 * bind indexes in both bindValues overloads and the cursor offsets in readKey and readEntity all
 * follow the same eight-column order. A column that is added or moved must therefore change in all
 * of them together. Writes go through bindValues, and reads build or refill entities from a cursor
 * positioned on a row.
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
 * DAO for table "LOGIN_ENT_HISTORY".
*/
public class LoginEntHistoryDao extends AbstractDao<LoginEntHistory, String> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "LOGIN_ENT_HISTORY";

    /**
     * Properties of entity LoginEntHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the pk flag true marks ENT_NAME as the primary key; each ordinal equals
         * the cursor offset used by readEntity and is one less than the bind index used in
         * bindValues.
         */
        public final static Property EntName = new Property(0, String.class, "entName", true, "ENT_NAME");
        /**
         * UPDATE_TIME and LAST_LOGIN_TIME are boxed Long so that a NULL column reads back as null
         * rather than 0.
         */
        public final static Property UpdateTime = new Property(1, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property ChoiceTenantStr = new Property(4, String.class, "choiceTenantStr", false, "CHOICE_TENANT_STR");
        public final static Property ChoiceProductVersionStr = new Property(5, String.class, "choiceProductVersionStr", false, "CHOICE_PRODUCT_VERSION_STR");
        public final static Property ChoicePositionStr = new Property(6, String.class, "choicePositionStr", false, "CHOICE_POSITION_STR");
        public final static Property LastLoginTime = new Property(7, Long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");
    }


    public LoginEntHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public LoginEntHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENT_NAME is TEXT PRIMARY KEY NOT NULL, so no two rows can share an enterprise name and
        // an entity whose entName is null cannot be inserted; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_ENT_HISTORY\" (" + //
                "\"ENT_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: entName
                "\"UPDATE_TIME\" INTEGER," + // 1: updateTime
                "\"ACCOUNT\" TEXT," + // 2: account
                "\"PASSWORD\" TEXT," + // 3: password
                "\"CHOICE_TENANT_STR\" TEXT," + // 4: choiceTenantStr
                "\"CHOICE_PRODUCT_VERSION_STR\" TEXT," + // 5: choiceProductVersionStr
                "\"CHOICE_POSITION_STR\" TEXT," + // 6: choicePositionStr
                "\"LAST_LOGIN_TIME\" INTEGER);"); // 7: lastLoginTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_ENT_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LoginEntHistory entity) {
        // Statements are reused across entities, so earlier bindings must be cleared; without
        // this, a null field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        // Each null field is skipped, which leaves its parameter NULL; for example, an entity with
        // entName "A" and a null password binds "A" at index 1 and leaves parameter 4 NULL.
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(1, entName);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(2, updateTime);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(5, choiceTenantStr);
        }
 
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(6, choiceProductVersionStr);
        }
 
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(7, choicePositionStr);
        }
 
        Long lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(8, lastLoginTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LoginEntHistory entity) {
        // Performs the same binding as the DatabaseStatement overload, but for Android's
        // SQLiteStatement; the two overloads must stay in step when columns change.
        stmt.clearBindings();
 
        String entName = entity.getEntName();
        if (entName != null) {
            stmt.bindString(1, entName);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(2, updateTime);
        }
 
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String choiceTenantStr = entity.getChoiceTenantStr();
        if (choiceTenantStr != null) {
            stmt.bindString(5, choiceTenantStr);
        }
 
        String choiceProductVersionStr = entity.getChoiceProductVersionStr();
        if (choiceProductVersionStr != null) {
            stmt.bindString(6, choiceProductVersionStr);
        }
 
        String choicePositionStr = entity.getChoicePositionStr();
        if (choicePositionStr != null) {
            stmt.bindString(7, choicePositionStr);
        }
 
        Long lastLoginTime = entity.getLastLoginTime();
        if (lastLoginTime != null) {
            stmt.bindLong(8, lastLoginTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is ENT_NAME, which is the first column of this entity's block beginning at
        // offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoginEntHistory readEntity(Cursor cursor, int offset) {
        // offset lets the entity's eight columns start anywhere in a wider row; each column is
        // checked for NULL first, so a missing value becomes null rather than an empty string or
        // 0.
        LoginEntHistory entity = new LoginEntHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // entName
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // updateTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // choiceTenantStr
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // choiceProductVersionStr
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // choicePositionStr
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // lastLoginTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoginEntHistory entity, int offset) {
        // Refills an existing entity in place, using the same column order and NULL handling as
        // the constructing form above.
        entity.setEntName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUpdateTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChoiceTenantStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChoiceProductVersionStr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChoicePositionStr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastLoginTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(LoginEntHistory entity, long rowId) {
        // The key is the string entName, not the SQLite rowId, so the rowId of the inserted row is
        // ignored and the entity's own name is returned.
        return entity.getEntName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LoginEntHistory entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEntName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(LoginEntHistory entity) {
        // An entity whose entName is null counts as having no key.
        return entity.getEntName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update, refresh and similar calls work on this entity type.
        return true;
    }
    
}
