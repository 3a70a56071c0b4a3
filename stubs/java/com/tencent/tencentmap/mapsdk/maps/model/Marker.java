// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.Marker; not the SDK itself. A marker
// held in its map's list.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private Object tag;
    private String title;
    private boolean visible = true, clickable = true, infoWindowShown;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() { return options.position; }
    public void setIcon(BitmapDescriptor icon) { options.icon = icon; }
    public void setAnchor(float u, float v) { options.anchor(u, v); }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }
    public String getTitle() { return title; }
    public void setTitle(String t) { title = t; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean c) { clickable = c; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void setOnTop() {
        if (owner.remove(this)) owner.add(this);
    }

    public void remove() { owner.remove(this); }
}
