// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.Polyline; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.points; }
    public void remove() { owner.remove(this); }
}
