// Stand-in for AMap's com.amap.api.maps.Projection; not the SDK itself. Web Mercator around the camera
// target, which sits at the centre of the map view.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    public Point toScreenLocation(LatLng p) {
        double scale = 256 * Math.pow(2, camera.zoom);
        return new Point((int) Math.round(view.getWidth() / 2.0 + (x(p) - x(camera.target)) * scale),
                (int) Math.round(view.getHeight() / 2.0 + (y(p) - y(camera.target)) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = x(camera.target) + (point.x - view.getWidth() / 2.0) / scale;
        double y = y(camera.target) + (point.y - view.getHeight() / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static double x(LatLng p) { return (p.longitude + 180) / 360; }

    static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
