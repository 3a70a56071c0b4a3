package com.ixrenix.apaas.app.enceladus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "LOCATION_CONFIG_BEAN". */
public class LocationConfigBeanDao extends AbstractDao<LocationConfigBean, Long> {

    public static final String TABLENAME = "LOCATION_CONFIG_BEAN";

    /** Properties of entity LocationConfigBean; a property's ordinal is its cursor column. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property GenerateTime = new Property(2, long.class, "generateTime", false, "GENERATE_TIME");
        public final static Property Period = new Property(3, String.class, "period", false, "PERIOD");
        public final static Property StartTime = new Property(4, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, String.class, "endTime", false, "END_TIME");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
    }

    public LocationConfigBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationConfigBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_CONFIG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT,"+ // 1: userId
                "\"GENERATE_TIME\" INTEGER NOT NULL,"+ // 2: generateTime
                "\"PERIOD\" TEXT,"+ // 3: period
                "\"START_TIME\" TEXT,"+ // 4: startTime
                "\"END_TIME\" TEXT,"+ // 5: endTime
                "\"VERSION\" TEXT);"); // 6: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_CONFIG_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationConfigBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getGenerateTime());
        String period = entity.getPeriod();
        if (period != null) {
            stmt.bindString(4, period);
        }
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(5, startTime);
        }
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(6, endTime);
        }
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationConfigBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationConfigBean readEntity(Cursor cursor, int offset) {
        LocationConfigBean entity = new LocationConfigBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationConfigBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGenerateTime(cursor.getLong(offset + 2));
        entity.setPeriod(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationConfigBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationConfigBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationConfigBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
