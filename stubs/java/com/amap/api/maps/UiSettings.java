// Stand-in for AMap's com.amap.api.maps.UiSettings; not the SDK itself. Nothing is drawn, so the
// settings are only kept.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControls = true, scrollGestures = true, compass, scaleControls;

    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
    public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
}
