// Stand-in for AMap's com.amap.api.maps.model.PolylineOptions; not the SDK itself.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color;
    private boolean geodesic, dottedLine, useTexture;
    private BitmapDescriptor customTexture;

    public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }
    public PolylineOptions geodesic(boolean g) { geodesic = g; return this; }
    public PolylineOptions setDottedLine(boolean d) { dottedLine = d; return this; }
    public PolylineOptions setCustomTexture(BitmapDescriptor t) { customTexture = t; return this; }
    public PolylineOptions setUseTexture(boolean u) { useTexture = u; return this; }

    public List<LatLng> getPoints() { return points; }
}
