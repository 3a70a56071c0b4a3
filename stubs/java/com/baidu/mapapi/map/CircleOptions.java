// Stand-in for Baidu's com.baidu.mapapi.map.CircleOptions; not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private LatLng center;
    private int radius, fillColor;
    private Stroke stroke;

    public CircleOptions center(LatLng c) { center = c; return this; }
    public CircleOptions radius(int r) { radius = r; return this; }
    public CircleOptions fillColor(int c) { fillColor = c; return this; }
    public CircleOptions stroke(Stroke s) { stroke = s; return this; }
}
