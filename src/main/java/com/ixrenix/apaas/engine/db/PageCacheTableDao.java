package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.pagecache.PageCacheTable;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAGE_CACHE_TABLE".
 */
public class PageCacheTableDao extends AbstractDao<PageCacheTable, String> {

    public static final String TABLENAME = "PAGE_CACHE_TABLE";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property PageCode = new Property(1, String.class, "pageCode", false, "PAGE_CODE");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property KeyPath = new Property(3, String.class, "keyPath", false, "KEY_PATH");
        public final static Property Trigger = new Property(4, String.class, "trigger", false, "TRIGGER");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
    }

    public PageCacheTableDao(DaoConfig config) {
        super(config);
    }

    public PageCacheTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_CACHE_TABLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PAGE_CODE\" TEXT," + // 1: pageCode
                "\"KEY\" TEXT," + // 2: key
                "\"KEY_PATH\" TEXT," + // 3: keyPath
                "\"TRIGGER\" TEXT," + // 4: trigger
                "\"VALUE\" TEXT);"); // 5: value
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_CACHE_TABLE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageCacheTable entity) {
        stmt.clearBindings();
        String[] values = {entity.getId(), entity.getPageCode(), entity.getKey(), entity.getKeyPath(), entity.getTrigger(), entity.getValue()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PageCacheTable entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PageCacheTable readEntity(Cursor cursor, int offset) {
        PageCacheTable entity = new PageCacheTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PageCacheTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPageCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKeyPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTrigger(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(PageCacheTable entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(PageCacheTable entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PageCacheTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
