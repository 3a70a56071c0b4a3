package com.ixrenix.apaas.app.enceladus.service.location.record;

/** greenDAO entity of table LOCATION_RECORD_BEAN (LocationRecordBeanDao): one formatted location record per period, waiting for upload (hasUpload "0"/"1"). */
public class LocationRecordBean implements ISystemRecord {
    private Long id;
    private Long bizId;
    private String mbcode;
    private String longitude;
    private String latitude;
    private String altitude;
    private String latLngType;
    private String mAccuracy;
    private String address;
    private String speed;
    private String bearing;
    private String recordTime;
    private String recordTimeInFormat;
    private String device;
    private String battery;
    private String latlngexceptiontype;
    private String hasUpload = "0";

    public LocationRecordBean(Long id, Long bizId, String mbcode, String longitude, String latitude, String altitude, String latLngType, String mAccuracy, String address, String speed, String bearing, String recordTime, String recordTimeInFormat, String device, String battery, String latlngexceptiontype, String hasUpload) {
        this.id = id;
        this.bizId = bizId;
        this.mbcode = mbcode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.latLngType = latLngType;
        this.mAccuracy = mAccuracy;
        this.address = address;
        this.speed = speed;
        this.bearing = bearing;
        this.recordTime = recordTime;
        this.recordTimeInFormat = recordTimeInFormat;
        this.device = device;
        this.battery = battery;
        this.latlngexceptiontype = latlngexceptiontype;
        this.hasUpload = hasUpload;
    }

    public LocationRecordBean() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getBizId() { return bizId; }
    public void setBizId(Long bizId) { this.bizId = bizId; }
    public String getMbcode() { return mbcode; }
    public void setMbcode(String mbcode) { this.mbcode = mbcode; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getAltitude() { return altitude; }
    public void setAltitude(String altitude) { this.altitude = altitude; }
    public String getLatLngType() { return latLngType; }
    public void setLatLngType(String latLngType) { this.latLngType = latLngType; }
    public String getMAccuracy() { return mAccuracy; }
    public void setMAccuracy(String mAccuracy) { this.mAccuracy = mAccuracy; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getSpeed() { return speed; }
    public void setSpeed(String speed) { this.speed = speed; }
    public String getBearing() { return bearing; }
    public void setBearing(String bearing) { this.bearing = bearing; }
    public String getRecordTime() { return recordTime; }
    public void setRecordTime(String recordTime) { this.recordTime = recordTime; }
    public String getRecordTimeInFormat() { return recordTimeInFormat; }
    public void setRecordTimeInFormat(String recordTimeInFormat) { this.recordTimeInFormat = recordTimeInFormat; }
    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public String getLatlngexceptiontype() { return latlngexceptiontype; }
    public void setLatlngexceptiontype(String latlngexceptiontype) { this.latlngexceptiontype = latlngexceptiontype; }
    public String getHasUpload() { return hasUpload; }
    public void setHasUpload(String hasUpload) { this.hasUpload = hasUpload; }
}
