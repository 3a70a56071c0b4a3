// Stand-in for Baidu's com.baidu.mapapi.map.UiSettings; not the SDK itself. Nothing is drawn, so the
// settings are only kept.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean zoomGestures = true, compass = true;

    public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
}
