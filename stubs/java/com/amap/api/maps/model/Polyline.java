// Stand-in for AMap's com.amap.api.maps.model.Polyline; not the SDK itself. A line held in its map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final PolylineOptions options;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() { return options.getPoints(); }
    public void remove() { owner.remove(this); }
}
