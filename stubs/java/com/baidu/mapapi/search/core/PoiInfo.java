// Stand-in for Baidu's com.baidu.mapapi.search.core.PoiInfo; not the SDK itself. The PoiSearch stand-in
// makes one for each place it finds.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public LatLng location;
}
