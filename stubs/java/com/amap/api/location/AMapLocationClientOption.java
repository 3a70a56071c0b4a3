// Stand-in for AMap's com.amap.api.location.AMapLocationClientOption; not the SDK itself.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true, wifiScan = true, onceLocation, locationCacheEnable = true, onceLocationLatest, mockEnable = true;
    private long interval = 2000;

    public AMapLocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(AMapLocationMode m) { locationMode = m; }
    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean b) { needAddress = b; }
    public boolean isWifiScan() { return wifiScan; }
    public void setWifiScan(boolean b) { wifiScan = b; }
    public boolean isOnceLocation() { return onceLocation; }
    public void setOnceLocation(boolean b) { onceLocation = b; }
    public long getInterval() { return interval; }
    public void setInterval(long i) { interval = i; }
    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public void setLocationCacheEnable(boolean b) { locationCacheEnable = b; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public void setOnceLocationLatest(boolean b) { onceLocationLatest = b; }
    public boolean isMockEnable() { return mockEnable; }
    public void setMockEnable(boolean b) { mockEnable = b; }
}
