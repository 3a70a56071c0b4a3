// Stand-in for Tencent's com.tencent.map.geolocation.TencentLocation (location SDK); not the SDK itself.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();
    double getLongitude();
    double getAltitude();
    float getAccuracy();
    float getSpeed();
    float getBearing();
    long getTime();
    String getProvider();
    String getSourceProvider();
    String getAddress();
    String getName();
    String getNation();
    String getProvince();
    String getCity();
    String getCityCode();
    String getDistrict();
    String getStreet();
    String getStreetNo();
    String getadCode();
    int getCoordinateType();
    int getGpsRssi();
    int isMockGps();
    int getFakeProbability();
    String getFakeReason();
}
