// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.LatLng (map SDK); not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class LatLng {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }
}
