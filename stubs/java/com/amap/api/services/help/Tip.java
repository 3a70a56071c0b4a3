// Stand-in for AMap's com.amap.api.services.help.Tip; not the SDK itself. The tips stand-in finds
// nothing, so no Tip is ever made; only the getters the app reads are here.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private String poiID, name, district, address, typeCode;
    private LatLonPoint point;

    public String getPoiID() { return poiID; }
    public String getName() { return name; }
    public String getDistrict() { return district; }
    public String getAddress() { return address; }
    public String getTypeCode() { return typeCode; }
    public LatLonPoint getPoint() { return point; }
}
