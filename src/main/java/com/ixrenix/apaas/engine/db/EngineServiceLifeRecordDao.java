package com.ixrenix.apaas.engine.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ENGINE_SERVICE_LIFE_RECORD".
 */
public class EngineServiceLifeRecordDao extends AbstractDao<EngineServiceLifeRecord, Long> {

    public static final String TABLENAME = "ENGINE_SERVICE_LIFE_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mbcode = new Property(1, String.class, "mbcode", false, "MBCODE");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property State = new Property(3, String.class, "state", false, "STATE");
        public final static Property Device = new Property(4, String.class, "device", false, "DEVICE");
        public final static Property Battery = new Property(5, String.class, "battery", false, "BATTERY");
        public final static Property Mark = new Property(6, int.class, "mark", false, "MARK");
    }

    public EngineServiceLifeRecordDao(DaoConfig config) {
        super(config);
    }

    public EngineServiceLifeRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENGINE_SERVICE_LIFE_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MBCODE\" TEXT," + // 1: mbcode
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"STATE\" TEXT," + // 3: state
                "\"DEVICE\" TEXT," + // 4: device
                "\"BATTERY\" TEXT," + // 5: battery
                "\"MARK\" INTEGER NOT NULL );"); // 6: mark
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENGINE_SERVICE_LIFE_RECORD\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EngineServiceLifeRecord entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getMbcode() != null) {
            stmt.bindString(2, entity.getMbcode());
        }
        stmt.bindLong(3, entity.getTime());
        String[] values = {entity.getState(), entity.getDevice(), entity.getBattery()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 4, values[i]);
            }
        }
        stmt.bindLong(7, entity.getMark());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EngineServiceLifeRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EngineServiceLifeRecord readEntity(Cursor cursor, int offset) {
        EngineServiceLifeRecord entity = new EngineServiceLifeRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EngineServiceLifeRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMbcode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDevice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBattery(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMark(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(EngineServiceLifeRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EngineServiceLifeRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EngineServiceLifeRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
