// Stand-in for AMap's com.amap.api.maps.CameraUpdateFactory; not the SDK itself. Bounds updates centre
// the camera on the bounds and zoom to fit them in the map view less the padding (up to zoom 20; a view
// without a size keeps the zoom).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate(c -> p); }
    public static CameraUpdate newLatLng(LatLng t) { return new CameraUpdate(c -> new CameraPosition(t, c.zoom, c.tilt, c.bearing)); }
    public static CameraUpdate newLatLngZoom(LatLng t, float zoom) { return new CameraUpdate(c -> new CameraPosition(t, zoom, c.tilt, c.bearing)); }
    public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(c -> new CameraPosition(c.target, zoom, c.tilt, c.bearing)); }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return newLatLngBoundsRect(b, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds b, int left, int right, int top, int bottom) {
        return new CameraUpdate(newLatLng(new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2)).change, b, left, right, top, bottom);
    }
}
