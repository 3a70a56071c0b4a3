// Stand-in for AMap's com.amap.api.maps.AMap (map SDK); not the SDK itself. No tiles are drawn: the map
// keeps its markers, circles and polylines in lists and its camera as a CameraPosition.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
        void onCancel();
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle;
    private CustomMapStyleOptions customMapStyle;
    private boolean myLocationEnabled;

    AMap(View view) { this.view = view; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
    public void setMyLocationStyle(MyLocationStyle s) { myLocationStyle = s; }
    public void setCustomMapStyle(CustomMapStyleOptions o) { customMapStyle = o; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationEnabled(boolean e) { myLocationEnabled = e; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public Projection getProjection() { return new Projection(view, camera); }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(markers, o);
        markers.add(m);
        return m;
    }

    public Circle addCircle(CircleOptions o) {
        Circle c = new Circle(circles, o);
        circles.add(c);
        return c;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(polylines, o);
        polylines.add(p);
        return p;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        if (update.bounds != null && view.getWidth() > 0 && view.getHeight() > 0) { // the zoom at which the bounds fill the view less the padding
            int[] pad = update.padding;
            double w = Math.max(1, view.getWidth() - pad[0] - pad[1]) / (256 * (Projection.x(update.bounds.northeast) - Projection.x(update.bounds.southwest)));
            double h = Math.max(1, view.getHeight() - pad[2] - pad[3]) / (256 * (Projection.y(update.bounds.southwest) - Projection.y(update.bounds.northeast)));
            camera = new CameraPosition(camera.target, (float) Math.max(3, Math.min(20, Math.log(Math.min(w, h)) / Math.log(2))), camera.tilt, camera.bearing);
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** A tap on the map view: the topmost clickable marker within 48 px, else the map at that point. */
    boolean tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point s = projection.toScreenLocation(m.getPosition());
            if (m.isVisible() && m.isClickable() && Math.hypot(s.x - x, s.y - y) < 48) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(m);
                return true;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        return true;
    }

    /** Hands the listener a picture of the map view, or null while the view has no size. */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = null;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        }
        listener.onMapScreenShot(bitmap);
    }
}
