// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery; not the SDK itself.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName, city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }
}
