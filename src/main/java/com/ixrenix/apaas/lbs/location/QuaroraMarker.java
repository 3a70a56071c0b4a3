package com.ixrenix.apaas.lbs.location;

/** A clicked or highlighted map marker: the tag object the map view stored with it, and its position. */
public class QuaroraMarker {
    private final Object object;
    private final double lat;
    private final double lng;

    public QuaroraMarker(Object object) {
        this(object, 0.0, 0.0);
    }

    public QuaroraMarker(Object object, double lat, double lng) {
        this.object = object;
        this.lat = lat;
        this.lng = lng;
    }

    public Object getObject() {
        return object;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public boolean isEqual(double latitude, double longitude) {
        return lat == latitude && lng == longitude;
    }
}
