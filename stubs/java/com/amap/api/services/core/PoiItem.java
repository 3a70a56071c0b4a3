// Stand-in for AMap's com.amap.api.services.core.PoiItem; not the SDK itself. Made by the PoiSearch
// stand-in; only the getters the app reads are here (type code and description empty, the app reads them).
package com.amap.api.services.core;

public class PoiItem {
    private String poiId, title, snippet, provinceName, cityName, adName, adCode, typeCode, typeDes;
    private LatLonPoint latLonPoint;

    public PoiItem(String poiId, String title, String snippet, String provinceName, String cityName, String adName, LatLonPoint latLonPoint) {
        this.poiId = poiId;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.adCode = this.typeCode = this.typeDes = "";
        this.latLonPoint = latLonPoint;
    }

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
