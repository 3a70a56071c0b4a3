// Stand-in for AMap's com.amap.api.services.core.PoiItem; not the SDK itself. The search stand-ins
// find nothing, so no PoiItem is ever made; only the getters the app reads are here.
package com.amap.api.services.core;

public class PoiItem {
    private String poiId, title, snippet, provinceName, cityName, adName, adCode, typeCode, typeDes;
    private LatLonPoint latLonPoint;

    public String getPoiId() { return poiId; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getAdName() { return adName; }
    public String getAdCode() { return adCode; }
    public String getTypeCode() { return typeCode; }
    public String getTypeDes() { return typeDes; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
}
