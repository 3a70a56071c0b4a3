// Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdateFactory; not the SDK itself. Bounds updates
// centre the map on the bounds and keep the zoom; unset parts of a MapStatus keep the current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus s) {
        return new MapStatusUpdate(c -> new MapStatus(s.target != null ? s.target : c.target, Float.isNaN(s.zoom) ? c.zoom : s.zoom));
    }

    public static MapStatusUpdate newLatLngZoom(LatLng t, float zoom) { return newMapStatus(new MapStatus(t, zoom)); }
    public static MapStatusUpdate newLatLngBounds(LatLngBounds b) { return newMapStatus(new MapStatus(b.getCenter(), Float.NaN)); }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds b, int left, int top, int right, int bottom) {
        return newLatLngBounds(b);
    }
}
