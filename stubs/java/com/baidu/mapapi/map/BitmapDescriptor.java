// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptor; not the SDK itself. Holds what the image
// was made from (a resource id or a View).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) { this.source = source; }
}
