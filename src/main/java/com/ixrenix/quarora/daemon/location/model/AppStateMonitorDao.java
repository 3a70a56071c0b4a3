package com.ixrenix.quarora.daemon.location.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_STATE_MONITOR".
 */
public class AppStateMonitorDao extends AbstractDao<AppStateMonitor, Long> {

    public static final String TABLENAME = "APP_STATE_MONITOR";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property Timestamp = new Property(3, String.class, "timestamp", false, "TIMESTAMP");
    }

    public AppStateMonitorDao(DaoConfig config) {
        super(config);
    }

    public AppStateMonitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APP_STATE_MONITOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MBCODE\" TEXT," + // 1: mbcode
                "\"STATE\" TEXT," + // 2: state
                "\"TIMESTAMP\" TEXT);"); // 3: timestamp
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_STATE_MONITOR\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppStateMonitor entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = {entity.getMbcode(), entity.getState(), entity.getTimestamp()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AppStateMonitor entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public AppStateMonitor readEntity(Cursor cursor, int offset) {
        AppStateMonitor entity = new AppStateMonitor();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppStateMonitor entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMbcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(AppStateMonitor entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppStateMonitor entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(AppStateMonitor entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
