// Stand-in for Baidu's com.baidu.mapapi.map.Marker; not the SDK itself.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private boolean infoWindowShown;

    public LatLng getPosition() { return ((MarkerOptions) options).position; }
    public void setIcon(BitmapDescriptor icon) { ((MarkerOptions) options).icon = icon; }
    public void setTitle(String t) { ((MarkerOptions) options).title(t); }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void setToTop() {
        if (owner != null && owner.remove(this)) owner.add(this);
    }
}
