// Stand-in for Baidu's com.baidu.mapapi.map.BaiduMap; not the SDK itself. No tiles are drawn: the map
// keeps its overlays in a list and its status as a MapStatus.
package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng latLng); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    private final View view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;

    BaiduMap(View view) { this.view = view; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
    public void setMyLocationEnabled(boolean e) { myLocationEnabled = e; }
    public void setMyLocationConfigeration(MyLocationConfiguration c) { myLocationConfiguration = c; }
    public void setMyLocationData(MyLocationData d) { myLocationData = d; }
    public UiSettings getUiSettings() { return uiSettings; }
    public MapStatus getMapStatus() { return status; }
    public Projection getProjection() { return new Projection(view, status); }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.newOverlay();
        o.owner = overlays;
        o.options = options;
        overlays.add(o);
        return o;
    }

    public void clear() { overlays.clear(); }
    public void setMapStatus(MapStatusUpdate update) { status = update.change.apply(status); }
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
}
