// Stand-in for Baidu's com.baidu.mapapi.map.Polyline; not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public final class Polyline extends Overlay {
    public List<LatLng> getPoints() { return ((PolylineOptions) options).points; }
}
