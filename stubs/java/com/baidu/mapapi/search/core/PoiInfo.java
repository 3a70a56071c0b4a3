// Stand-in for Baidu's com.baidu.mapapi.search.core.PoiInfo; not the SDK itself. The search stand-ins
// find nothing, so none is ever made.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
