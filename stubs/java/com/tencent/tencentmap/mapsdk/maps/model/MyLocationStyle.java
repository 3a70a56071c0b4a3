// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    private int strokeWidth, strokeColor;

    public MyLocationStyle strokeWidth(int w) { strokeWidth = w; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
}
