/*
 * Wraps an AMap MapView inflated from a layout and adds marker, circle and camera helpers on top
 * of its map. A long press is reverse geocoded asynchronously, and only a non-null result reaches
 * the OnMapLongClickListener; the map is then cleared and the point redrawn. Showing a
 * LocationValue either geocodes its address text first or draws its coordinates directly, and each
 * directly drawn point is saved to preferences so that showInitLoc can return the camera there
 * later. The host must forward onResume, onPause, onDestroy, onLowMemory and onSaveState to the
 * inner map.
 */
package net.quarora.apaas.lbs.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixrenix.apaas.utils.SPUtils;

import java.util.List;

import net.quarora.apaas.lbs.R;
import net.quarora.apaas.lbs.listener.OnMapLongClickListener;
import net.quarora.apaas.lbs.location.LocationPoiValue;
import net.quarora.apaas.lbs.location.LocationValue;

/**
 * @功能描述：定位地图
 */

public class QuaroraMapView extends LinearLayout {

    /**
     * Inner AMap view whose map holds every marker and circle drawn here, and which receives the
     * forwarded lifecycle calls.
     */
    private MapView ampMapView;
    /**
     * Read when a tap happens, so a tap's LatLng is forwarded only while this is non-null.
     */
    private AMap.OnMapClickListener onMapClickListener;
    /**
     * While this is null, long presses start no geocoding request at all.
     */
    private OnMapLongClickListener onMapLongClickListener;

    public QuaroraMapView(Context context) {
        super(context);
        init(context);
    }

    public QuaroraMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        // Inflating with this as the root attaches the layout to this LinearLayout, so
        // findViewById can then find the MapView.
        LayoutInflater.from(context).inflate(R.layout.layout_mapview, this);
        ampMapView = (MapView) findViewById(R.id.mapview_amp_view);
        // Passes a null Bundle, so no state saved through onSaveState is restored here.
        ampMapView.onCreate(null);

        // Without a map object, neither listener is installed, and taps and long presses then have
        // no effect.
        if (ampMapView.getMap() == null) {
            return;
        }
        // The installed listener reads the field at tap time, so setOnMapClickListener works
        // whether it is called before or after construction.
        ampMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                if (QuaroraMapView.this.onMapClickListener != null) {
                    onMapClickListener.onMapClick(latLng);
                }
            }
        });

        ampMapView.getMap().setOnMapLongClickListener(new AMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(final LatLng latLng) {
                // Each long press builds a new GeocodeSearch, but only while a listener is
                // registered.
                if (onMapLongClickListener != null) {
                    GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                            // Only a non-null result continues. rCode is not inspected, and when
                            // the result is null the listener hears nothing.
                            if (result != null) {
                                String addressName = result.getRegeocodeAddress().getFormatAddress();
                                // Keeps the pressed coordinates rather than any geocoded ones,
                                // paired with the formatted address.
                                LocationValue value = new LocationValue(latLng.latitude, latLng.longitude, addressName);
                                // The listener runs before the clear below, so any overlay it adds
                                // to this map at this point is wiped.
                                onMapLongClickListener.onLongClick(ampMapView, value);
                                //清除overlay
                                ampMapView.getMap().clear();
                                // Routed through showOverLay, which uses isAddressOnly to choose
                                // between geocoding the address text and drawing the coordinates
                                // directly.
                                showOverLay(value);
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                    // Radius 500 meters with the AMap coordinate type. The answer arrives on
                    // onRegeocodeSearched above.
                    geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 500, "autonavi"));
                }
            }
        });
    }

    /**
     * Passing null stops taps from being forwarded.
     */
    public void setOnMapClickListener(AMap.OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }


    /**
     * Passing null turns off reverse geocoding on long press.
     */
    public void setOnMapLongClickListener(OnMapLongClickListener onMapLongClickListener) {
        this.onMapLongClickListener = onMapLongClickListener;
    }

    /**
     * Adds the view inside the inner MapView rather than this LinearLayout, so it sits within the
     * map area. A null view or null params is ignored.
     */
    public void addView(View titleView, FrameLayout.LayoutParams layoutParams) {
        if (titleView != null && layoutParams != null) {
            this.ampMapView.addView(titleView, layoutParams);
        }
    }

    /**
     * 根据传入的地址信息在地图中展示对应的Overlay
     */
    public void showOverLay(LocationValue locationValue) {
        // Address-only values take the asynchronous geocode path, and the others are drawn at once
        // from their stored coordinates.
        if (locationValue.isAddressOnly()) {
            showOverLayByOnlyAddress(getContext(), locationValue.getAddress());
        } else {
            showOverLayCompleInfo(locationValue);
        }
    }

    /**
     * 在地图中展示地址位置及其范围
     */
    public void showBaseLoc(LocationPoiValue locationPoiValue) {
        // Adds to the existing overlays without clearing them. It neither moves the camera nor
        // saves the location.
        AMap map = ampMapView.getMap();
        // The circle below is centred on this point, with getRange as its radius in meters.
        LatLng latLng = new LatLng(locationPoiValue.getPoint().getLatitude(), locationPoiValue.getPoint().getLongitude());
        //marker
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(false));
        //circle
        map.addCircle(new CircleOptions()
                .center(latLng)
                .radius(locationPoiValue.getRange())
                .fillColor(Color.argb(40, 65, 122, 231))
                .strokeColor(Color.argb(100, 65, 122, 231))
                .strokeWidth(10));
    }

    /**
     * 根据两个坐标移动地图到合适的缩放率
     */
    public void scalMap(LatLng xy_Coordinate, LatLng max_xy_Coordinate) {
        AMap map = ampMapView.getMap();
        double north_X, east_Y, south_X, west_Y;
        // Sorts each axis so the bounds are valid whatever order the two points arrive in. For
        // example, (23.1, 113.3) and (22.5, 114.0) give southwest (22.5, 113.3) and northeast
        // (23.1, 114.0).
        if (xy_Coordinate.latitude >= max_xy_Coordinate.latitude) {
            north_X = xy_Coordinate.latitude;
            south_X = max_xy_Coordinate.latitude;
        } else {
            north_X = max_xy_Coordinate.latitude;
            south_X = xy_Coordinate.latitude;
        }
        if (xy_Coordinate.longitude >= max_xy_Coordinate.longitude) {
            east_Y = xy_Coordinate.longitude;
            west_Y = max_xy_Coordinate.longitude;
        } else {
            east_Y = max_xy_Coordinate.longitude;
            west_Y = xy_Coordinate.longitude;
        }

        LatLng northeast = new LatLng(north_X, east_Y);
        LatLng southwest = new LatLng(south_X, west_Y);
        // Adds 100 pixels of padding around the bounds, animates for 1000 ms, and passes no
        // completion callback.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), 100), 1000, null);
    }

    /**
     * Adds a draggable marker for each entry without clearing, re-aiming the camera at every point
     * in turn, so it ends on the last one. An empty list changes nothing.
     */
    public void showOverLay(List<LocationPoiValue> locationPoiValueList) {
        for (int x = 0; x < locationPoiValueList.size(); x++) {
            AMap map = ampMapView.getMap();
            LatLng latLng = new LatLng(locationPoiValueList.get(x).getPoint().getLatitude(), locationPoiValueList.get(x).getPoint().getLongitude());
            //添加定位点Marker
            map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_address_marker)))
                    .draggable(true));
            //移动地图
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
        }
    }

    /**
     * Forward geocodes free text with no city given. Nothing is drawn unless the code is 1000 and
     * at least one address comes back.
     */
    private void showOverLayByOnlyAddress(Context context, String address) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // 1000 表示搜索成功
                if (i == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // Only the first candidate is used, and any further matches are ignored.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        LatLonPoint latLonPoint = address.getLatLonPoint();
                        LocationValue value = new LocationValue(latLonPoint.getLatitude(), latLonPoint.getLongitude(), address.getFormatAddress());
                        // Takes the direct path, so this match replaces every existing overlay and
                        // becomes the saved location.
                        showOverLayCompleInfo(value);
                    }
                }
            }

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }
        });
        GeocodeQuery geocodeQuery = new GeocodeQuery(address, null);
        geocoderSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * Draws one draggable blue marker, saves the point, then animates to zoom 18, tilt 30 and
     * bearing 0.
     */
    private void showOverLayCompleInfo(LocationValue locationValue) {
        AMap map = ampMapView.getMap();
        // Clearing first means only this one marker remains after the call.
        clear();
        LatLng latLng = new LatLng(locationValue.getLatitude(), locationValue.getLongitude());
        //添加定位点Marker
        map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.img_location_blue)))
                .draggable(true));
        // Saving here lets showInitLoc reopen on the most recently shown point.
        saveLastMapLoc(latLng);
        //移动地图
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
    }

    /**
     * Clears the overlays and moves the camera to the saved point without placing a marker. When
     * nothing has been saved, it uses the fixed fallback from getLastMapLoc.
     */
    public void showInitLoc() {
        LatLng latLng = getLastMapLoc();
        AMap map = ampMapView.getMap();
        clear();
        //移动地图
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
    }


    /**
     * Removes every marker and circle from the inner map. This method does not move the camera.
     */
    public void clear() {
        ampMapView.getMap().clear();
    }

    public void onResume() {
        if (ampMapView != null) {
            ampMapView.onResume();
        }
    }

    public void onPause() {
        if (ampMapView != null) {
            ampMapView.onPause();
        }
    }

    public void onDestroy() {
        if (ampMapView != null) {
            ampMapView.onDestroy();
        }
    }

    public void onLowMemory() {
        ampMapView.onLowMemory();
    }

    /**
     * Writes map state into the bundle. Because init passes null to onCreate, this class never
     * reads that state back.
     */
    public void onSaveState(Bundle outState) {
        ampMapView.onSaveInstanceState(outState);
    }

    /**
     * Latitude and longitude are stored as separate strings in the "quarora_map" store.
     */
    private void saveLastMapLoc(LatLng latLng) {
        // Values are written with String.valueOf, so getLastMapLoc must parse them back with
        // Double.parseDouble.
        SPUtils.putString(getContext(), "quarora_map", "lat", String.valueOf(latLng.latitude));
        SPUtils.putString(getContext(), "quarora_map", "lon", String.valueOf(latLng.longitude));

    }

    private LatLng getLastMapLoc() {
        String latitude = SPUtils.getString(getContext(), "quarora_map", "lat", "");
        String longitude = SPUtils.getString(getContext(), "quarora_map", "lon", "");
        // An empty result for either key, which is the default passed to getString, selects the
        // fixed fallback coordinates.
        if ("".equals(latitude) || "".equals(longitude)) {
            return new LatLng(23.129112, 113.264385);
        } else {
            // Both strings must parse as doubles, or Double.parseDouble throws
            // NumberFormatException.
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
    }

}
