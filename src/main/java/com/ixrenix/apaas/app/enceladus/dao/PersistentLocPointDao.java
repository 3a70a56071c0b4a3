package com.ixrenix.apaas.app.enceladus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "PERSISTENT_LOC_POINT". */
public class PersistentLocPointDao extends AbstractDao<PersistentLocPoint, Long> {

    public static final String TABLENAME = "PERSISTENT_LOC_POINT";

    /** Properties of entity PersistentLocPoint; a property's ordinal is its cursor column. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Altitude = new Property(5, double.class, "altitude", false, "ALTITUDE");
        public final static Property Accuracy = new Property(6, float.class, "accuracy", false, "ACCURACY");
        public final static Property Bearing = new Property(7, float.class, "bearing", false, "BEARING");
        public final static Property LocTime = new Property(8, long.class, "locTime", false, "LOC_TIME");
        public final static Property LocTimeInFormat = new Property(9, String.class, "locTimeInFormat", false, "LOC_TIME_IN_FORMAT");
        public final static Property Speed = new Property(10, float.class, "speed", false, "SPEED");
        public final static Property LocType = new Property(11, String.class, "locType", false, "LOC_TYPE");
        public final static Property Exception = new Property(12, String.class, "exception", false, "EXCEPTION");
    }

    public PersistentLocPointDao(DaoConfig config) {
        super(config);
    }

    public PersistentLocPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PERSISTENT_LOC_POINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT,"+ // 1: userId
                "\"LONGITUDE\" REAL NOT NULL,"+ // 2: longitude
                "\"LATITUDE\" REAL NOT NULL,"+ // 3: latitude
                "\"ADDRESS\" TEXT,"+ // 4: address
                "\"ALTITUDE\" REAL NOT NULL,"+ // 5: altitude
                "\"ACCURACY\" REAL NOT NULL,"+ // 6: accuracy
                "\"BEARING\" REAL NOT NULL,"+ // 7: bearing
                "\"LOC_TIME\" INTEGER NOT NULL,"+ // 8: locTime
                "\"LOC_TIME_IN_FORMAT\" TEXT,"+ // 9: locTimeInFormat
                "\"SPEED\" REAL NOT NULL,"+ // 10: speed
                "\"LOC_TYPE\" TEXT,"+ // 11: locType
                "\"EXCEPTION\" TEXT);"); // 12: exception
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSISTENT_LOC_POINT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PersistentLocPoint entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindDouble(3, entity.getLongitude());
        stmt.bindDouble(4, entity.getLatitude());
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
        stmt.bindDouble(6, entity.getAltitude());
        stmt.bindDouble(7, entity.getAccuracy());
        stmt.bindDouble(8, entity.getBearing());
        stmt.bindLong(9, entity.getLocTime());
        String locTimeInFormat = entity.getLocTimeInFormat();
        if (locTimeInFormat != null) {
            stmt.bindString(10, locTimeInFormat);
        }
        stmt.bindDouble(11, entity.getSpeed());
        String locType = entity.getLocType();
        if (locType != null) {
            stmt.bindString(12, locType);
        }
        String exception = entity.getException();
        if (exception != null) {
            stmt.bindString(13, exception);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PersistentLocPoint entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PersistentLocPoint readEntity(Cursor cursor, int offset) {
        PersistentLocPoint entity = new PersistentLocPoint();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PersistentLocPoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAltitude(cursor.getDouble(offset + 5));
        entity.setAccuracy(cursor.getFloat(offset + 6));
        entity.setBearing(cursor.getFloat(offset + 7));
        entity.setLocTime(cursor.getLong(offset + 8));
        entity.setLocTimeInFormat(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSpeed(cursor.getFloat(offset + 10));
        entity.setLocType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setException(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(PersistentLocPoint entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PersistentLocPoint entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PersistentLocPoint entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
