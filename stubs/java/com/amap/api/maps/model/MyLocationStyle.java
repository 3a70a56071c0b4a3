// Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle; not the SDK itself.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType, radiusFillColor, strokeColor;
    private float strokeWidth;
    private long interval;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationType(int t) { myLocationType = t; return this; }
    public MyLocationStyle radiusFillColor(int c) { radiusFillColor = c; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
    public MyLocationStyle strokeWidth(float w) { strokeWidth = w; return this; }
    public MyLocationStyle interval(long i) { interval = i; return this; }
    public MyLocationStyle showMyLocation(boolean s) { showMyLocation = s; return this; }
}
