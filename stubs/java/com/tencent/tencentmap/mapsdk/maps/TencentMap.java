// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.TencentMap; not the SDK itself. No tiles are
// drawn: the map keeps its markers, circles and polylines in lists and its camera as a CameraPosition.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;
import android.view.View;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.984066, 116.307548), 11, 0, 0);
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
    public void setMyLocationStyle(MyLocationStyle s) { myLocationStyle = s; }
    public void setMyLocationEnabled(boolean e) { myLocationEnabled = e; }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }
    public Location getMyLocation() { return myLocation; }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        source.activate(location -> myLocation = location);
    }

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

    public void moveCamera(CameraUpdate update) { camera = update.change.apply(camera); }
    public void animateCamera(CameraUpdate update) { moveCamera(update); }
}
