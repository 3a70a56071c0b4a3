package com.ixrenix.apaas.app.enceladus.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrenix.apaas.app.enceladus.service.location.record.LocationRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "LOCATION_RECORD_BEAN". */
public class LocationRecordBeanDao extends AbstractDao<LocationRecordBean, Long> {

    public static final String TABLENAME = "LOCATION_RECORD_BEAN";

    /** Properties of entity LocationRecordBean; a property's ordinal is its cursor column. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BizId = new Property(1, Long.class, "bizId", false, "BIZ_ID");
        public final static Property Mbcode = new Property(2, String.class, "mbcode", false, "MBCODE");
        public final static Property Longitude = new Property(3, String.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(4, String.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(5, String.class, "altitude", false, "ALTITUDE");
        public final static Property LatLngType = new Property(6, String.class, "latLngType", false, "LAT_LNG_TYPE");
        public final static Property MAccuracy = new Property(7, String.class, "mAccuracy", false, "M_ACCURACY");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Speed = new Property(9, String.class, "speed", false, "SPEED");
        public final static Property Bearing = new Property(10, String.class, "bearing", false, "BEARING");
        public final static Property RecordTime = new Property(11, String.class, "recordTime", false, "RECORD_TIME");
        public final static Property RecordTimeInFormat = new Property(12, String.class, "recordTimeInFormat", false, "RECORD_TIME_IN_FORMAT");
        public final static Property Device = new Property(13, String.class, "device", false, "DEVICE");
        public final static Property Battery = new Property(14, String.class, "battery", false, "BATTERY");
        public final static Property Latlngexceptiontype = new Property(15, String.class, "latlngexceptiontype", false, "LATLNGEXCEPTIONTYPE");
        public final static Property HasUpload = new Property(16, String.class, "hasUpload", false, "HAS_UPLOAD");
    }

    public LocationRecordBeanDao(DaoConfig config) {
        super(config);
    }

    public LocationRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_RECORD_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BIZ_ID\" INTEGER,"+ // 1: bizId
                "\"MBCODE\" TEXT,"+ // 2: mbcode
                "\"LONGITUDE\" TEXT,"+ // 3: longitude
                "\"LATITUDE\" TEXT,"+ // 4: latitude
                "\"ALTITUDE\" TEXT,"+ // 5: altitude
                "\"LAT_LNG_TYPE\" TEXT,"+ // 6: latLngType
                "\"M_ACCURACY\" TEXT,"+ // 7: mAccuracy
                "\"ADDRESS\" TEXT,"+ // 8: address
                "\"SPEED\" TEXT,"+ // 9: speed
                "\"BEARING\" TEXT,"+ // 10: bearing
                "\"RECORD_TIME\" TEXT,"+ // 11: recordTime
                "\"RECORD_TIME_IN_FORMAT\" TEXT,"+ // 12: recordTimeInFormat
                "\"DEVICE\" TEXT,"+ // 13: device
                "\"BATTERY\" TEXT,"+ // 14: battery
                "\"LATLNGEXCEPTIONTYPE\" TEXT,"+ // 15: latlngexceptiontype
                "\"HAS_UPLOAD\" TEXT);"); // 16: hasUpload
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_RECORD_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationRecordBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long bizId = entity.getBizId();
        if (bizId != null) {
            stmt.bindLong(2, bizId);
        }
        String mbcode = entity.getMbcode();
        if (mbcode != null) {
            stmt.bindString(3, mbcode);
        }
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(4, longitude);
        }
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(5, latitude);
        }
        String altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindString(6, altitude);
        }
        String latLngType = entity.getLatLngType();
        if (latLngType != null) {
            stmt.bindString(7, latLngType);
        }
        String mAccuracy = entity.getMAccuracy();
        if (mAccuracy != null) {
            stmt.bindString(8, mAccuracy);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(10, speed);
        }
        String bearing = entity.getBearing();
        if (bearing != null) {
            stmt.bindString(11, bearing);
        }
        String recordTime = entity.getRecordTime();
        if (recordTime != null) {
            stmt.bindString(12, recordTime);
        }
        String recordTimeInFormat = entity.getRecordTimeInFormat();
        if (recordTimeInFormat != null) {
            stmt.bindString(13, recordTimeInFormat);
        }
        String device = entity.getDevice();
        if (device != null) {
            stmt.bindString(14, device);
        }
        String battery = entity.getBattery();
        if (battery != null) {
            stmt.bindString(15, battery);
        }
        String latlngexceptiontype = entity.getLatlngexceptiontype();
        if (latlngexceptiontype != null) {
            stmt.bindString(16, latlngexceptiontype);
        }
        String hasUpload = entity.getHasUpload();
        if (hasUpload != null) {
            stmt.bindString(17, hasUpload);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationRecordBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationRecordBean readEntity(Cursor cursor, int offset) {
        LocationRecordBean entity = new LocationRecordBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocationRecordBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBizId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMbcode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAltitude(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLatLngType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMAccuracy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSpeed(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBearing(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRecordTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRecordTimeInFormat(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevice(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBattery(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLatlngexceptiontype(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHasUpload(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationRecordBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationRecordBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationRecordBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
