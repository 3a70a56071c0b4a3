/*
 * Maps ChoicePositionHistory objects to and from the CHOICE_POSITION_HISTORY SQLite table through
 * greenDAO's AbstractDao, keyed by the String id. Four places describe the same column layout: the
 * ordinals in Properties, the column order in createTable, the bind slots in bindValues and the
 * cursor offsets in readEntity. Adding or reordering a column in one without the others shifts
 * every later value into the wrong field. The base class calls the overridden hooks below while
 * inserting, updating and loading entities.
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
 * DAO for table "CHOICE_POSITION_HISTORY".
*/
public class ChoicePositionHistoryDao extends AbstractDao<ChoicePositionHistory, String> {

    /**
     * Must match the quoted table name that createTable and dropTable spell out in their own SQL
     * strings.
     */
    public static final String TABLENAME = "CHOICE_POSITION_HISTORY";

    /**
     * Properties of entity ChoicePositionHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal, which must equal the column's position in
         * createTable and its cursor offset in readEntity. The fourth argument marks Id as the
         * only primary key, which is why this DAO's key type is String.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AccountCode = new Property(1, String.class, "accountCode", false, "ACCOUNT_CODE");
        public final static Property ChoiceTenantCode = new Property(2, String.class, "choiceTenantCode", false, "CHOICE_TENANT_CODE");
        public final static Property ChoicePositionID = new Property(3, String.class, "choicePositionID", false, "CHOICE_POSITION_ID");
        public final static Property AccountInfoStr = new Property(4, String.class, "accountInfoStr", false, "ACCOUNT_INFO_STR");
        public final static Property Token = new Property(5, String.class, "token", false, "TOKEN");
        public final static Property TokenExpires = new Property(6, String.class, "tokenExpires", false, "TOKEN_EXPIRES");
        public final static Property RefreshToken = new Property(7, String.class, "refreshToken", false, "REFRESH_TOKEN");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public ChoicePositionHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passing a DaoSession lets the base class keep the session that owns this DAO; the
     * config-only constructor leaves it unset.
     */
    public ChoicePositionHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing; with false, a second call raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL. An entity with a null id therefore cannot be inserted:
        // bindValues leaves slot 1 unbound, SQLite sees NULL, and the constraint rejects the row.
        db.execSQL("CREATE TABLE " + constraint + "\"CHOICE_POSITION_HISTORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT_CODE\" TEXT," + // 1: accountCode
                "\"CHOICE_TENANT_CODE\" TEXT," + // 2: choiceTenantCode
                "\"CHOICE_POSITION_ID\" TEXT," + // 3: choicePositionID
                "\"ACCOUNT_INFO_STR\" TEXT," + // 4: accountInfoStr
                "\"TOKEN\" TEXT," + // 5: token
                "\"TOKEN_EXPIRES\" TEXT," + // 6: tokenExpires
                "\"REFRESH_TOKEN\" TEXT," + // 7: refreshToken
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 8: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHOICE_POSITION_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChoicePositionHistory entity) {
        // Clearing first matters because compiled statements are reused. A null field is simply
        // skipped below, and without the clear its slot would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind slots are 1-based while Property ordinals are 0-based, so each field binds at
            // ordinal plus one; Token, ordinal 5, binds to slot 6.
            stmt.bindString(1, id);
        }
 
        String accountCode = entity.getAccountCode();
        if (accountCode != null) {
            stmt.bindString(2, accountCode);
        }
 
        String choiceTenantCode = entity.getChoiceTenantCode();
        if (choiceTenantCode != null) {
            stmt.bindString(3, choiceTenantCode);
        }
 
        String choicePositionID = entity.getChoicePositionID();
        if (choicePositionID != null) {
            stmt.bindString(4, choicePositionID);
        }
 
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(5, accountInfoStr);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String tokenExpires = entity.getTokenExpires();
        if (tokenExpires != null) {
            stmt.bindString(7, tokenExpires);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(8, refreshToken);
        }
        // Bound with no null check because updateTime is a primitive long; it fills slot 9 for
        // ordinal 8 and satisfies the NOT NULL column.
        stmt.bindLong(9, entity.getUpdateTime());
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the framework SQLiteStatement
     * type; the two must stay identical or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChoicePositionHistory entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String accountCode = entity.getAccountCode();
        if (accountCode != null) {
            stmt.bindString(2, accountCode);
        }
 
        String choiceTenantCode = entity.getChoiceTenantCode();
        if (choiceTenantCode != null) {
            stmt.bindString(3, choiceTenantCode);
        }
 
        String choicePositionID = entity.getChoicePositionID();
        if (choicePositionID != null) {
            stmt.bindString(4, choicePositionID);
        }
 
        String accountInfoStr = entity.getAccountInfoStr();
        if (accountInfoStr != null) {
            stmt.bindString(5, accountInfoStr);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }
 
        String tokenExpires = entity.getTokenExpires();
        if (tokenExpires != null) {
            stmt.bindString(7, tokenExpires);
        }
 
        String refreshToken = entity.getRefreshToken();
        if (refreshToken != null) {
            stmt.bindString(8, refreshToken);
        }
        stmt.bindLong(9, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so it sits at offset itself; a NULL
        // ID comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ChoicePositionHistory readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and it can be past zero when
        // a query returns other columns first. With offset 3, id is read from column 3 and
        // updateTime from column 11. The arguments follow the constructor's parameter order.
        ChoicePositionHistory entity = new ChoicePositionHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // choiceTenantCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // choicePositionID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accountInfoStr
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tokenExpires
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // refreshToken
            cursor.getLong(offset + 8) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChoicePositionHistory entity, int offset) {
        // Refills an existing instance through its setters using the same offset arithmetic.
        // updateTime is read without an isNull check because its column is NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccountCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChoiceTenantCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChoicePositionID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccountInfoStr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTokenExpires(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRefreshToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ChoicePositionHistory entity, long rowId) {
        // rowId is ignored because the key is the caller's String id, not SQLite's integer rowid.
        return entity.getId();
    }
    
    @Override
    public String getKey(ChoicePositionHistory entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChoicePositionHistory entity) {
        // Unlike getKey, this dereferences entity directly, so the caller must pass a non-null
        // entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class these entities can be changed in place, which the
        // setter-based readEntity relies on.
        return true;
    }
    
}
