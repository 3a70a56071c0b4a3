// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiNearbySearchOption; not the SDK itself.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    String keyword;
    int radius, pageNum, pageCapacity;

    public PoiNearbySearchOption location(LatLng l) { location = l; return this; }
    public PoiNearbySearchOption keyword(String k) { keyword = k; return this; }
    public PoiNearbySearchOption radius(int r) { radius = r; return this; }
    public PoiNearbySearchOption pageNum(int p) { pageNum = p; return this; }
    public PoiNearbySearchOption pageCapacity(int c) { pageCapacity = c; return this; }
}
