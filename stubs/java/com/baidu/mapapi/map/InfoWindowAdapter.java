// Stand-in for Baidu's com.baidu.mapapi.map.InfoWindowAdapter; not the SDK itself.
package com.baidu.mapapi.map;

import android.view.View;

public interface InfoWindowAdapter {
    View getInfoWindowView(Marker marker);
    InfoWindow getInfoWindow(Marker marker);
    int getInfoWindowViewYOffset();
}
