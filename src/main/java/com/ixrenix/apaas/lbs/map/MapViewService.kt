/*
 * Declares the operations a map view implementation exposes: showing and centering locations,
 * placing, adding, highlighting and clearing markers built from LocationPoiValue lists, drawing
 * polylines, registering click, long-click and camera listeners, and receiving lifecycle
 * callbacks. Only setMapVisibility and getMapScreenShot have default bodies, and every other
 * member must be implemented.
 */
package com.ixrenix.apaas.lbs.map

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker

interface MapViewService {

    /**
     * The default body does nothing, so implementations that cannot hide the map need not override
     * it.
     */
    fun setMapVisibility(visible: Boolean) {
        // 默认空实现
    }
    //初始化当前选中点位
    fun setCurrentLocation(locationInfo: LocationValue?, moveToCenter: Boolean)

    //添加控件，一般用来显示数据信息
    fun addView(childView: View, paramsOrigin: FrameLayout.LayoutParams)

    fun getCurrentZoom(): Float

    fun setMarkers(
        locationInfos: List<LocationPoiValue>,
        moveToBounds: MoveToBounds
    )
    fun setMarkersWithIcon(
        locationInfos: List<LocationPoiValue>,
        moveToBounds: MoveToBounds
    )

    fun addMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds)
    fun addMarkersWithIcon(
        locationInfos: List<LocationPoiValue>,
        moveToBounds: MoveToBounds
    )

    /**
     * Kotlin takes default arguments in an interface from this declaration, so callers may omit
     * zoom and implementations then receive null.
     */
    fun moveToLocation(locationInfo: LocationValue, zoom: Float? = null)

    fun moveMarkerToCenter(locationInfo: LocationValue)
    /**
     * Both corners are typed Any, so the interface fixes no coordinate type for the bounds.
     */
    fun scalMap(sw: Any, ne: Any)
    fun animateNewLatLngBoundsRect()
    fun highlightMarker(maker: QuaroraMarker)
    fun highlightMarker(locationInfo: LocationValue, moveToVisiable: MoveToVisible)
    fun highlightMarkerWithIcon(marker: QuaroraMarker)
    fun clearHighlightMarkerWithIcon()
    fun setOnMarkerClickListener(onMarkerClickListener: OnMarkerClickListener)

    fun setOnMapClickListener(onMapClickListener: OnMapClickListener)
    fun setOnMapCameraChangeListener(listener: OnMapCameraChangeFinish)
    fun setOnMapLongClickListener(onMapLongClickListener: OnMapLongClickListener)

    fun showMyLocation()

    /**
     * The defaults draw a solid line, with the color given as the string blue and no texture id.
     */
    fun addPolyline(
        points: List<LocationPoiValue>,
        dash: Boolean = false,
        color: String = "blue",
        texture: Int? = null
    )

    fun clearMarkers()
    fun clearPolylines()
    fun clearHighlightMarker()
    fun onSaveState(outState: Bundle?)

    fun onResume()

    fun onLowMemory()

    fun moveToLastLoc()

    fun showBaseLoc(baseLoc: LocationPoiValue)

    fun isAddress(isAddress :Boolean)

    fun onPause()

    fun showOverLay(loacationValue: LocationValue?)

    fun showInitLoc()

    fun showCenter(show: Boolean)

    fun onDestroy()
    fun clear()
    /**
     * The default calls back at once with null, so callers must treat a null bitmap as no
     * screenshot available.
     */
    fun getMapScreenShot(callback: (Bitmap?) -> Unit) = callback(null)
}
