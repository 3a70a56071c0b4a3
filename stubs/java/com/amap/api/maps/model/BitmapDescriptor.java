// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor; not the SDK itself. Holds what the
// marker image was made from (a Bitmap, a resource id or a View).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) { this.source = source; }
}
