// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.UiSettings; not the SDK itself. Nothing is
// drawn, so the settings are only kept.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    private boolean zoomControls = true, compass;

    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setCompassEnabled(boolean b) { compass = b; }
}
