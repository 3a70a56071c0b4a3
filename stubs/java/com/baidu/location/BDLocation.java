// Stand-in for Baidu's com.baidu.location.BDLocation; not the SDK itself. LocationClient fills it from
// the stand-in position (see stubs/java/README-maps.md).
package com.baidu.location;

public class BDLocation {
    int locType;
    double latitude, longitude, altitude;
    float radius, speed, direction;
    String time = "", coorType = "gcj02", networkLocationType = "", gnssProvider = "", country = "", province = "",
            city = "", cityCode = "", district = "", street = "", streetNumber = "", adCode = "", addrStr = "";

    public int getLocType() { return locType; }
    public String getLocTypeDescription() { return locType == 61 ? "GPS location successful" : ""; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public float getRadius() { return radius; }
    public float getSpeed() { return speed; }
    public float getDirection() { return direction; }
    public String getTime() { return time; }
    public String getCoorType() { return coorType; }
    public String getNetworkLocationType() { return networkLocationType; }
    public String getGnssProvider() { return gnssProvider; }
    public int getGpsAccuracyStatus() { return 0; }
    public Address getAddress() { return new Address(addrStr); }
    public String getAddrStr() { return addrStr; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAdCode() { return adCode; }
    public int getMockGnssProbability() { return 0; }
    public int getMockGnssStrategy() { return 0; }
    public double getDisToRealLocation() { return 0; }
    public BDLocation getReallLocation() { return null; }
}
