// Stand-in for Tencent's com.tencent.lbssearch.object.param.Geo2AddressParam; not the SDK itself.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Geo2AddressParam {
    private final LatLng location;
    private boolean poi;
    private PoiOptions poiOptions;

    public Geo2AddressParam(LatLng location) { this.location = location; }

    public Geo2AddressParam getPoi(boolean b) { poi = b; return this; }
    public Geo2AddressParam setPoiOptions(PoiOptions o) { poiOptions = o; return this; }
    public LatLng getLocation() { return location; }
    /** The poi options' radius, or the service's default 1000 m without poi options. */
    public int getRadius() { return poiOptions == null ? 1000 : poiOptions.radius; }

    public static class PoiOptions {
        private int radius, policy;
        private String[] categorys;

        public PoiOptions setRadius(int r) { radius = r; return this; }
        public PoiOptions setCategorys(String... c) { categorys = c; return this; }
        public PoiOptions setPolicy(int p) { policy = p; return this; }
    }
}
