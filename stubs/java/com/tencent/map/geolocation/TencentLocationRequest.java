// Stand-in for Tencent's com.tencent.map.geolocation.TencentLocationRequest; not the SDK itself.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000, gpsFirstTimeOut;
    private int requestLevel, locMode;
    private boolean allowGPS = true, gpsFirst;

    public static TencentLocationRequest create() { return new TencentLocationRequest(); }

    public long getInterval() { return interval; }
    public TencentLocationRequest setInterval(long i) { interval = i; return this; }
    public TencentLocationRequest setRequestLevel(int l) { requestLevel = l; return this; }
    public TencentLocationRequest setAllowGPS(boolean b) { allowGPS = b; return this; }
    public TencentLocationRequest setLocMode(int m) { locMode = m; return this; }
    public TencentLocationRequest setGpsFirst(boolean b) { gpsFirst = b; return this; }
    public TencentLocationRequest setGpsFirstTimeOut(long t) { gpsFirstTimeOut = t; return this; }
}
