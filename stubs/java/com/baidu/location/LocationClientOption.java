// Stand-in for Baidu's com.baidu.location.LocationClientOption; not the SDK itself.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors, Fuzzy_Locating }
    public enum FirstLocType { SPEED_IN_FIRST_LOC, ACCURACY_IN_FIRST_LOC }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private FirstLocType firstLocType = FirstLocType.SPEED_IN_FIRST_LOC;
    private int scanSpan, wifiCacheTimeOut;
    private boolean openGnss, ignoreCacheException = true, locationNotify, needAddress, needNewVersionRgc;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode m) { locationMode = m; }
    public FirstLocType getFirstLocType() { return firstLocType; }
    public void setFirstLocType(FirstLocType t) { firstLocType = t; }
    public int getScanSpan() { return scanSpan; }
    public void setScanSpan(int s) { scanSpan = s; }
    public int getWifiCacheTimeOut() { return wifiCacheTimeOut; }
    public void setWifiCacheTimeOut(int t) { wifiCacheTimeOut = t; }
    public boolean isOpenGnss() { return openGnss; }
    public void setOpenGnss(boolean b) { openGnss = b; }
    public boolean isIgnoreCacheException() { return ignoreCacheException; }
    public void setIgnoreCacheException(boolean b) { ignoreCacheException = b; }
    public void setLocationNotify(boolean b) { locationNotify = b; }
    public void setIsNeedAddress(boolean b) { needAddress = b; }
    public void setNeedNewVersionRgc(boolean b) { needNewVersionRgc = b; }
}
