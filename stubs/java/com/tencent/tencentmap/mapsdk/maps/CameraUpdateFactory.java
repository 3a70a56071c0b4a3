// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory; not the SDK itself.
// Bounds updates centre the camera on the bounds and keep the zoom.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate(c -> p); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing)); }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return new CameraUpdate(c -> new CameraPosition(b.getCenter(), c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds b, int left, int right, int top, int bottom) {
        return newLatLngBounds(b, 0);
    }
}
