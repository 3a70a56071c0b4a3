// Stand-in for AMap's com.amap.api.services.help.Tip; not the SDK itself. Made by the Inputtips
// stand-in; only the getters the app reads are here.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    private String poiID, name, district, address, typeCode;
    private LatLonPoint point;

    Tip(String poiID, String name, String district, String address, LatLonPoint point) {
        this.poiID = poiID;
        this.name = name;
        this.district = district;
        this.address = address;
        this.point = point;
        this.typeCode = "";
    }

    public String getPoiID() { return poiID; }
    public String getName() { return name; }
    public String getDistrict() { return district; }
    public String getAddress() { return address; }
    public String getTypeCode() { return typeCode; }
    public LatLonPoint getPoint() { return point; }
}
