/*
 * Shared base for AMap pins. It stores the position and z-index that subclasses read in
 * buildMarkerOption, adds built options to the map as Markers keyed by name, and destroys them all
 * on removal. Callers chain position, zIndes and icon, then call buildMarkerOption, and then
 * addMarkerPoint.
 */
package com.ixrenix.quarora.track.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：{@link com.amap.api.maps.AMap} 点坐标抽象类
 */
public abstract class AmapAbstractPoint implements IAmapPoint {
    private Context context;
    protected Map<String, Marker> markerMap;
    protected ArrayList<MarkerOptions> markerOptionsList;
    protected LatLng latLng;
    protected int zIndes;
    
    public AmapAbstractPoint(Context context) {
        this.context = context;
        markerOptionsList = new ArrayList<>();
        markerMap = new HashMap<>();
    }

    @Override
    public IAmapPoint position(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    public IAmapPoint zIndes(int z) {
        this.zIndes = z;
        return this;
    }

    @Override
    public Marker addMarkerPoint(AMap aMap, MarkerOptions markerOptions, Object obj, String name, LatLng latLng) {
        if (aMap == null) {
            return null;
        }
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(obj);
        marker.setPosition(latLng);
        //  屏蔽原生文本框标题
        marker.setTitle("");
        marker.setSnippet("");
        markerMap.put(name, marker);
        return marker;
    }

    @Override
    public boolean removeMarkerPoint(AMap aMap) {
        // A null map returns false and leaves both collections untouched, so the tracked markers
        // stay on the map.
        if (aMap == null) {
            return false;
        }
        for (Map.Entry<String, Marker> item : markerMap.entrySet()) {
            item.getValue().destroy();
        }
        //  清空集合
        markerMap.clear();
        markerOptionsList.clear();
        return true;
    }

    @Override
    public Map<String, Marker> getMarkerMap() {
        return markerMap;
    }
}
