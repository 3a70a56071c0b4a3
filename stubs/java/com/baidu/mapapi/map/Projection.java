// Stand-in for Baidu's com.baidu.mapapi.map.Projection; not the SDK itself. Web Mercator around the map
// status target, which sits at the centre of the map view.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final View view;
    private final MapStatus status;

    Projection(View view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    public Point toScreenLocation(LatLng p) {
        double scale = 256 * Math.pow(2, status.zoom);
        return new Point((int) Math.round(view.getWidth() / 2.0 + (x(p) - x(status.target)) * scale),
                (int) Math.round(view.getHeight() / 2.0 + (y(p) - y(status.target)) * scale));
    }

    private static double x(LatLng p) { return (p.longitude + 180) / 360; }

    private static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
