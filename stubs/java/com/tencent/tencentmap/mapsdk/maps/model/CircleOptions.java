// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.CircleOptions; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CircleOptions {
    private LatLng center;
    private double radius;
    private int fillColor, strokeColor, level;
    private float strokeWidth;

    public CircleOptions center(LatLng c) { center = c; return this; }
    public CircleOptions radius(double r) { radius = r; return this; }
    public CircleOptions fillColor(int c) { fillColor = c; return this; }
    public CircleOptions strokeColor(int c) { strokeColor = c; return this; }
    public CircleOptions strokeWidth(float w) { strokeWidth = w; return this; }
    public CircleOptions level(int l) { level = l; return this; }
}
