package com.ixrenix.apaas.app.enceladus.service.location.record;

/** greenDAO entity of table PERSISTENT_LOC_POINT (PersistentLocPointDao): one location sample of the persistent (background) location task, per user. */
public class PersistentLocPoint implements ISystemRecord {
    private Long id;
    private String userId;
    private double longitude;
    private double latitude;
    private String address;
    private double altitude;
    private float accuracy;
    private float bearing;
    private long locTime = -1L;
    private String locTimeInFormat;
    private float speed;
    private String locType;
    private String exception;

    public PersistentLocPoint(Long id, String userId, double longitude, double latitude, String address, double altitude, float accuracy, float bearing, long locTime, String locTimeInFormat, float speed, String locType, String exception) {
        this.id = id;
        this.userId = userId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.locTime = locTime;
        this.locTimeInFormat = locTimeInFormat;
        this.speed = speed;
        this.locType = locType;
        this.exception = exception;
    }

    public PersistentLocPoint() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public float getAccuracy() { return accuracy; }
    public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public long getLocTime() { return locTime; }
    public void setLocTime(long locTime) { this.locTime = locTime; }
    public String getLocTimeInFormat() { return locTimeInFormat; }
    public void setLocTimeInFormat(String locTimeInFormat) { this.locTimeInFormat = locTimeInFormat; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public String getLocType() { return locType; }
    public void setLocType(String locType) { this.locType = locType; }
    public String getException() { return exception; }
    public void setException(String exception) { this.exception = exception; }
}
