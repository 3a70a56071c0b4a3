// Stand-in for Baidu's com.baidu.mapapi.map.PolylineOptions; not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    private int width = 5, color;

    public PolylineOptions points(List<LatLng> p) { points = new ArrayList<>(p); return this; }
    public PolylineOptions width(int w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }

    @Override
    Overlay newOverlay() { return new Polyline(); }
}
