// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult; not the SDK itself.
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
    private final GeocodeQuery query;
    private final List<GeocodeAddress> geocodeAddressList;

    public GeocodeResult(GeocodeQuery query, List<GeocodeAddress> list) {
        this.query = query;
        this.geocodeAddressList = list;
    }

    public List<GeocodeAddress> getGeocodeAddressList() { return geocodeAddressList; }
}
