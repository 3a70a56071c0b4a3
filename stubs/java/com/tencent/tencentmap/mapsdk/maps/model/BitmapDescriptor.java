// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor; not the SDK itself.
// Holds what the image was made from (a resource id or a View).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) { this.source = source; }
}
