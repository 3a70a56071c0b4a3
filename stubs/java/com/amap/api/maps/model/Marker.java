// Stand-in for AMap's com.amap.api.maps.model.Marker; not the SDK itself. A marker held in its map's list.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;
    private Object object;
    private boolean visible = true, clickable = true, infoWindowShown;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public MarkerOptions getOptions() { return options; }
    public LatLng getPosition() { return options.getPosition(); }
    public void setPosition(LatLng p) { options.position(p); }
    public String getTitle() { return options.getTitle(); }
    public void setTitle(String t) { options.title(t); }
    public String getSnippet() { return options.getSnippet(); }
    public void setSnippet(String s) { options.snippet(s); }
    public void setIcon(BitmapDescriptor icon) { options.icon(icon); }
    public Object getObject() { return object; }
    public void setObject(Object o) { object = o; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isClickable() { return clickable; }
    public void setClickable(boolean c) { clickable = c; }
    public boolean isInfoWindowShown() { return infoWindowShown; }
    public void showInfoWindow() { infoWindowShown = true; }
    public void hideInfoWindow() { infoWindowShown = false; }

    public void setToTop() {
        if (owner.remove(this)) owner.add(this);
    }

    public void remove() { owner.remove(this); }
    public void destroy() { remove(); }
}
