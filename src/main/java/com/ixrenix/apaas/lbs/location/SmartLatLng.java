package com.ixrenix.apaas.lbs.location;

/** A latitude/longitude pair independent of the map SDK in use. */
public class SmartLatLng {
    private final double latitude;
    private final double longitude;

    public SmartLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
