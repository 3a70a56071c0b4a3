/*
 * Maps ChoiceTenantHistory objects to the five-column CHOICE_TENANT_HISTORY table through
 * greenDAO's AbstractDao, keyed by the String id. The ordinals in Properties, the column order in
 * createTable, the bind slots in bindValues and the cursor offsets in readEntity all describe one
 * layout and must be edited together. The entity's strings start as empty strings, so a field
 * reaches the database as NULL only if it was set to null or was read back from a NULL column.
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
 * DAO for table "CHOICE_TENANT_HISTORY".
*/
public class ChoiceTenantHistoryDao extends AbstractDao<ChoiceTenantHistory, String> {

    public static final String TABLENAME = "CHOICE_TENANT_HISTORY";

    /**
     * Properties of entity ChoiceTenantHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property AccountCode = new Property(1, String.class, "accountCode", false, "ACCOUNT_CODE");
        public final static Property ChoiceTenantCode = new Property(2, String.class, "choiceTenantCode", false, "CHOICE_TENANT_CODE");
        public final static Property ChoiceProductVersionCode = new Property(3, String.class, "choiceProductVersionCode", false, "CHOICE_PRODUCT_VERSION_CODE");
        /**
         * UpdateTime, ordinal 4, is the last column, so the layout spans cursor offsets 0 to 4 and
         * bind slots 1 to 5.
         */
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public ChoiceTenantHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public ChoiceTenantHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IF NOT EXISTS is added only when ifNotExists is true. Because ID is a NOT NULL primary
        // key, a row with a null id is rejected, and a second plain insert with the same id fails.
        db.execSQL("CREATE TABLE " + constraint + "\"CHOICE_TENANT_HISTORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACCOUNT_CODE\" TEXT," + // 1: accountCode
                "\"CHOICE_TENANT_CODE\" TEXT," + // 2: choiceTenantCode
                "\"CHOICE_PRODUCT_VERSION_CODE\" TEXT," + // 3: choiceProductVersionCode
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHOICE_TENANT_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChoiceTenantHistory entity) {
        // Clearing first turns every skipped null field into NULL; without it, a reused statement
        // would carry over the previous entity's values.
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
 
        String choiceProductVersionCode = entity.getChoiceProductVersionCode();
        if (choiceProductVersionCode != null) {
            // ChoiceProductVersionCode, ordinal 3, goes to slot 4, following the ordinal-plus-one
            // rule used for each field here.
            stmt.bindString(4, choiceProductVersionCode);
        }
        // Bound with no null check since the field is a primitive long.
        stmt.bindLong(5, entity.getUpdateTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for the framework SQLiteStatement type; both must
     * bind the same slots.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChoiceTenantHistory entity) {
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
 
        String choiceProductVersionCode = entity.getChoiceProductVersionCode();
        if (choiceProductVersionCode != null) {
            stmt.bindString(4, choiceProductVersionCode);
        }
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ChoiceTenantHistory readEntity(Cursor cursor, int offset) {
        // With offset 2, id comes from cursor column 2 and updateTime from column 6. getLong is
        // used without isNull because UPDATE_TIME is NOT NULL.
        ChoiceTenantHistory entity = new ChoiceTenantHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // choiceTenantCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // choiceProductVersionCode
            cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChoiceTenantHistory entity, int offset) {
        // Overwrites every field of the given instance, including id, so afterwards the object
        // mirrors the row at this offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccountCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChoiceTenantCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChoiceProductVersionCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ChoiceTenantHistory entity, long rowId) {
        // The integer rowId is not used as the key; the String id already on the entity is
        // returned unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(ChoiceTenantHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChoiceTenantHistory entity) {
        // Unlike getKey, this requires a non-null entity. An empty-string id, which is the
        // entity's default, counts as having a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
