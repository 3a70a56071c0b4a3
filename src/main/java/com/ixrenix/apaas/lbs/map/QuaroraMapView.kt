/*
 * Wraps one provider-specific map view inside a LinearLayout and exposes it through
 * MapViewService. The init block resolves a style value, inflates the base layout, then builds a
 * Baidu, Tencent or AMap view and adds it to the layout_map container. After that the chosen view
 * is fixed for the life of this object. Every interface method forwards straight to that inner
 * view, so behaviour is that of the chosen implementation. dispatchDraw also paints snapshotBitmap
 * behind the child views.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.widget.R

/**
 * Description:  地图展示 View
 */
class QuaroraMapView @JvmOverloads constructor(context: Context,
                               attrs: AttributeSet? = null,
                               defStyleAttr: Int = 0,
                               style: Int? = null)
    : LinearLayout(context, attrs, defStyleAttr), MapViewService {
    companion object {
        const val CURRENT_LOCATION_TAG = "currentLocation"
    }

    private val STYLE_MOUNTAIN_DARK = 1

    /**
     * Assigned exactly once in init to a BDMapView, TxMapView or AMapView. Each of these is also a
     * View, which the casts in init rely on when adding it to the layout.
     */
    private val mapView: MapViewService

    /**
     * Defaults to 1 and is replaced by the style constructor argument when given, otherwise by the
     * customType XML attribute, which also defaults to 1.
     */
    private var customSytle = 1

    init {
        // A non-null style argument skips reading XML attributes entirely, so customType in a
        // layout is ignored when a style is passed in code.
        if (null != style) {
            customSytle = style
        } else {
            val array: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.QuaroraMapView, defStyleAttr, 0)
            // The TypedArray is recycled in finally so it is returned even if reading the
            // attribute throws.
            try {
                customSytle = array.getInt(R.styleable.QuaroraMapView_customType, 1)
            } finally {
                array.recycle()
            }
        }

        // Inflation must run first because the branches below look up R.id.layout_map, which
        // exists only after the base layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_mapview_basic, this)
       
        // The provider is fixed once, at construction, from QuaroraLBSService.currentLocationType.
        // "baidu" and "tencent" pick their views, and any other value falls back to AMapView. Only
        // AMapView receives customSytle.
        val locType = QuaroraLBSService.getCurrentLocationType()
        if (locType == "baidu") {
            mapView = BDMapView(context)
            val layout: LinearLayout = findViewById(R.id.layout_map)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the map fills the container's width
            // and takes its own height.
            layout.addView(mapView as BDMapView, ViewGroup.LayoutParams(-1, -2))
        } else if (locType == "tencent") {
            // Privacy consent is set on both Tencent SDK entry points before TxMapView is
            // constructed, so the map and location components see it at creation.
            TencentLocationManager.setUserAgreePrivacy(true)  
            TencentMapInitializer.setAgreePrivacy(true)
            mapView = TxMapView(context)
            val layout: LinearLayout = findViewById(R.id.layout_map)
            layout.addView(mapView as TxMapView, ViewGroup.LayoutParams(-1, -2))
        } else {
            mapView = AMapView(context, null, 0, customSytle)
            val layout: LinearLayout = findViewById(R.id.layout_map)
            layout.addView(mapView as AMapView, ViewGroup.LayoutParams(-1, -2))
        }
    }

    override fun isAddress(flag: Boolean) {
        mapView.isAddress(flag)
    }
  
    override fun setOnMapClickListener(onMapClickListener: OnMapClickListener) {
      mapView.setOnMapClickListener(onMapClickListener)
    }
  
    override fun setOnMarkerClickListener(onMarkerClickListener: OnMarkerClickListener) {
      mapView.setOnMarkerClickListener(onMarkerClickListener)
    }

    override fun setOnMapCameraChangeListener(listener: OnMapCameraChangeFinish) {
        mapView.setOnMapCameraChangeListener(listener)
    }
  
    override fun setOnMapLongClickListener(onMapLongClickListener: OnMapLongClickListener) {
      mapView.setOnMapLongClickListener(onMapLongClickListener)
    }
  
    /**
     * Only calls passing FrameLayout.LayoutParams reach this forwarder and land in the inner map
     * view. addView overloads with other parameter types still add to this LinearLayout, as the
     * inflation in init does.
     */
    override fun addView(childView: View, params: FrameLayout.LayoutParams) {
      mapView.addView(childView, params)
    }
    override fun showOverLay(locationInfo: LocationValue?) {
        mapView.showOverLay(locationInfo)
    }
  
    override fun showBaseLoc(poi: LocationPoiValue) {
        mapView.showBaseLoc(poi)
    }
  
    override fun showCenter(show: Boolean) {
        mapView.showCenter(show)
    }
    override fun scalMap(poiA: Any, poiB: Any) {
      mapView.scalMap(poiA, poiB)
    }
  
    override fun showMyLocation() {
        mapView.showMyLocation()
    }
  
    override fun moveToLastLoc() {
        mapView.moveToLastLoc()
    }
  
    override fun showInitLoc() {
        mapView.showInitLoc()
    }
  
    override fun clear() {
        mapView.clear()
    }

    /**
     * Lifecycle calls are only forwarded; the host must call onResume, onPause, onDestroy,
     * onLowMemory and onSaveState itself for the inner map to receive them.
     */
    override fun onResume() {
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    override fun onSaveState(outState: Bundle?) {
        mapView.onSaveState(outState)
    }

    override fun setCurrentLocation(locationInfo: LocationValue?, moveToCenter: Boolean) {
        mapView.setCurrentLocation(locationInfo, moveToCenter)
    }

    override fun clearMarkers() {
        mapView.clearMarkers()
    }

    override fun setMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
      mapView.setMarkers(locationInfos, moveToBounds)
    }

    override fun addMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        mapView.addMarkers(locationInfos, moveToBounds)
    }

    override fun setMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        mapView.setMarkersWithIcon(locationInfos, moveToBounds)
    }

    override fun highlightMarkerWithIcon(marker: QuaroraMarker) {
        mapView.highlightMarkerWithIcon(marker)
    }

    override fun clearHighlightMarkerWithIcon() {
        mapView.clearHighlightMarkerWithIcon()
    }

    override fun highlightMarker(maker: QuaroraMarker) {
        mapView.highlightMarker(maker)
    }

    override fun animateNewLatLngBoundsRect() {
        mapView.animateNewLatLngBoundsRect()
    }

    override fun highlightMarker(locationInfo: LocationValue, moveToVisiable: MoveToVisible) {
      mapView.highlightMarker(locationInfo, moveToVisiable)
    }

    override fun clearHighlightMarker() {
      mapView.clearHighlightMarker()
    }

    override fun moveMarkerToCenter(locationInfo: LocationValue) {
      mapView.moveMarkerToCenter(locationInfo)
    }

    override fun getCurrentZoom(): Float {
      return mapView.getCurrentZoom()
    }

    override fun moveToLocation(locationInfo: LocationValue, zoom: Float?) {
      mapView.moveToLocation(locationInfo, zoom)
    }

    override fun addMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        mapView.addMarkersWithIcon(locationInfos, moveToBounds)
    }

    override fun clearPolylines() {
      mapView.clearPolylines()
    }
  
    override fun addPolyline(points: List<LocationPoiValue>, dash: Boolean, color: String, texture: Int?) {
      mapView.addPolyline(points, dash, color, texture)
    }

    /**
     * The callback gets whatever the inner view produces, possibly null, and this view does not
     * copy the result into snapshotBitmap.
     */
    override fun getMapScreenShot(callback: (Bitmap?) -> Unit) {
        mapView.getMapScreenShot(callback)
    }

    override fun setMapVisibility(visible: Boolean) {
        mapView.setMapVisibility(visible)
    }

    // 快照结果
    var snapshotBitmap: Bitmap? = null

    /**
     * When snapshotBitmap is set, it is scaled to this view's full width and height and drawn
     * before super.dispatchDraw, so the child views paint over it. Assigning snapshotBitmap does
     * not invalidate the view, so a new bitmap shows only on the next redraw.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (null != snapshotBitmap) {
            canvas.drawBitmap(snapshotBitmap!!, null, Rect(0, 0, width, height), null)
        }
        super.dispatchDraw(canvas)
    }
}
