// Stand-in for Baidu's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption; not the SDK itself.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    private LatLng location;
    private int newVersion, radius = 1000;

    public ReverseGeoCodeOption location(LatLng l) { location = l; return this; }
    public ReverseGeoCodeOption newVersion(int v) { newVersion = v; return this; }
    public ReverseGeoCodeOption radius(int r) { radius = r; return this; }
    public LatLng getLocation() { return location; }
    public int getRadius() { return radius; }
}
