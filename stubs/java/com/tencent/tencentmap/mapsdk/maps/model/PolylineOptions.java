// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    private float width = 9;
    private int color, lineType;
    private BitmapDescriptor texture;

    public static final class LineType { public static final int LINE_TYPE_IMAGEINARYLINE = 1; }

    public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolylineOptions width(float w) { width = w; return this; }
    public PolylineOptions color(int c) { color = c; return this; }
    public PolylineOptions lineType(int t) { lineType = t; return this; }
    public PolylineOptions colorTexture(BitmapDescriptor t) { texture = t; return this; }
}
