/*
 * Wraps a Baidu map view in a LinearLayout that implements MapViewService, so callers drive the
 * map through one interface. Taps, long presses and marker taps on the map are turned into
 * LocationValue or QuaroraMarker objects and passed to the listeners stored in this view. The view
 * draws numbered markers and can highlight one of them, and it draws a single current-location
 * marker and a base-location circle. The last centred coordinates are saved in shared preferences
 * and read back to place the camera. The constructors call init, so the map view and its listeners
 * are in place before any other method runs, and the host must pass its lifecycle calls through.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.R

/**
 * Both constructors run init, which inflates the layout and wires the map callbacks; every other
 * member assumes ampMapView is already assigned.
 */
class BDMapView : LinearLayout, MapViewService {


    /**
     * Assigned only in init from the inflated layout; any member that reads it before init has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ampMapView: MapView

    /**
     * Holds at most one marker, because setCurrentLocation removes the old one before it adds the
     * next.
     */
    private var currentLoationMarker: Marker? = null
    private var onMapClickListener: OnMapClickListener? = null
    private var onMapLongClickListener: OnMapLongClickListener? = null
    private var onMarkerClickListener: OnMarkerClickListener? = null

    /**
     * The numbered marker now drawn with the highlighted icon; clearMarkers resets it to null.
     */
    private var lastHighlightMarker: Marker? = null
    /**
     * Numbered markers in the order they were added; each carries its number as the "tag" string
     * in extraInfo, and the list size offsets the numbering of the next batch.
     */
    private val markers = mutableListOf<Marker>()

    /**
     * If the inflated MapView has no map, init returns before any click listener is registered, so
     * no callbacks are ever delivered.
     */
    private fun init(context: Context) {

        LayoutInflater.from(context).inflate(R.layout.layout_mapview_bd, this)


        ampMapView = findViewById(R.id.mapview_amp_view)


        val aMap = ampMapView.map ?: return

        aMap.setOnMapClickListener(object : BaiduMap.OnMapClickListener {

            // The coordinates are passed on without an address.
            override fun onMapClick(latLng: LatLng) {
                onMapClickListener?.onMapClick(
                    LocationValue(
                        latLng.latitude, latLng.longitude
                    )
                )
            }

            override fun onMapPoiClick(mapPoi: MapPoi) {

            }

        })
        // Builds a QuaroraMarker from the "tag" stored in extraInfo (an empty string when it is
        // absent) and the marker position; returns false when no marker listener is set.
        aMap.setOnMarkerClickListener {
            return@setOnMarkerClickListener onMarkerClickListener?.onMarkerClick(
                QuaroraMarker(
                    it.extraInfo?.getString("tag") ?: "", it.position.latitude, it.position.longitude
                )
            ) ?: false
        }
        // Long presses are ignored while no long-click listener is set; otherwise each press
        // creates its own GeoCoder.
        aMap.setOnMapLongClickListener {
            if (onMapLongClickListener == null) return@setOnMapLongClickListener


            val mCoder = GeoCoder.newInstance()

            mCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetGeoCodeResult(p0: GeoCodeResult?) {
                    TODO("Not yet implemented")
                }

                // Runs only on a successful reverse geocode: the listener gets the address first,
                // then all markers and overlays are cleared and the pressed point is drawn again
                // through showOverLay.
                override fun onGetReverseGeoCodeResult(p0: ReverseGeoCodeResult?) {
                    if (p0 != null && p0.error == SearchResult.ERRORNO.NO_ERROR) {
                        val locationInfoMarker = LocationValue(
                            it.latitude, it.longitude, p0.address
                        )
                        //                            调用侦听器
                        onMapLongClickListener?.onLongClick(ampMapView, locationInfoMarker)
                        clearMarkers()
                        ampMapView.map.clear()
                        showOverLay(locationInfoMarker)
                    }
                    // Runs after both successful and failed lookups, so each press's coder is
                    // released once its result arrives.
                    mCoder.destroy()

                }
            })



            // The lookup is asynchronous; the result comes back in the callback above, which still
            // reads the pressed point through it.
            mCoder.reverseGeoCode(
                ReverseGeoCodeOption().location(LatLng(it.latitude, it.longitude)).newVersion(1)
                    .radius(500)
            )

        }
    }

    /**
     * Each setter replaces the previous listener, so only one listener of each kind is active at a
     * time.
     */
    override fun setOnMapClickListener(onMapClickListener: OnMapClickListener) {
        this.onMapClickListener = onMapClickListener
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: OnMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener
    }

    override fun setOnMapLongClickListener(onMapLongClickListener: OnMapLongClickListener) {
        this.onMapLongClickListener = onMapLongClickListener
    }

    /**
     * Children go into the FrameLayout with id refresh inside the inflated layout, not straight
     * into this LinearLayout.
     */
    override fun addView(childView: View, params: FrameLayout.LayoutParams) {
        val refresh = findViewById<FrameLayout>(R.id.refresh)

        refresh.addView(childView, params)
    }

    /**
     * A null or address-only value is geocoded from its address text (an empty string for null)
     * and drawn later; a value with coordinates is drawn at once.
     */
    override fun showOverLay(locationInfo: LocationValue?) {
        if (locationInfo == null || locationInfo.isAddressOnly()) showOverLayByOnlyAddress(
            context, locationInfo?.address ?: ""
        )
        else showOverLayCompleInfo(locationInfo)
    }

    /**
     * Clears all overlays, then animates to the saved location at zoom 16.
     */
    override fun showInitLoc() {
        val latLng = getLastMapLoc()
        val aMap = ampMapView.map
        clear()
        var mapStatus = MapStatus.Builder()
        mapStatus.zoom(16f)
        mapStatus.target(latLng)
        aMap.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(mapStatus.build())
        )
    }

    /**
     * Adds a fixed marker plus a translucent circle of radius poi.range. Neither is tracked in
     * markers, so only clear() removes them. If adding the circle throws, the marker stays on the
     * map and the exception is only printed.
     */
    override fun showBaseLoc(poi: LocationPoiValue) {

        val baiduMap = ampMapView.map

        val latLng1 = LatLng(
            poi.point.latitude, poi.point.longitude
        )

        val circleOptions =
            CircleOptions().center(latLng1).radius(poi.range).fillColor(Color.argb(40, 65, 122, 231))
                .stroke(Stroke(4, Color.argb(100, 65, 122, 231)))

        val location = BitmapDescriptorFactory.fromResource(R.drawable.img_location_baseloc)
        val options = MarkerOptions().position(latLng1).draggable(false).icon(location)


        try {

            baiduMap.addOverlay(options)
            baiduMap.addOverlay(circleOptions)

        } catch (e: Exception) {

            e.printStackTrace()

        }


    }

    /**
     * Both arguments are cast to LatLng, so any other type throws ClassCastException.
     */
    override fun scalMap(A: Any, B: Any) {
        var latLngA = A as LatLng
        var latLngB = B as LatLng

        val baiduMap = ampMapView.map


        var maxLat: Double
        var minLat: Double
        var maxLng: Double
        var minLng: Double

        // Example: A = (30, 120) and B = (31, 119) give maxLat 31, minLat 30, maxLng 120 and
        // minLng 119.
        if (latLngA.latitude >= latLngB.latitude) {
            maxLat = latLngA.latitude
            minLat = latLngB.latitude
        } else {
            maxLat = latLngB.latitude
            minLat = latLngA.latitude
        }
        if (latLngA.longitude >= latLngB.longitude) {
            maxLng = latLngA.longitude
            minLng = latLngB.longitude
        } else {
            maxLng = latLngB.longitude
            minLng = latLngA.longitude
        }

        LatLng(maxLat, maxLng)
        LatLng(minLat, minLng)

    }

    /**
     * 仅有地址时的覆盖物
     */
    private fun showOverLayByOnlyAddress(context: Context, address: String?) {
        // If constructing the search throws AMapException, the method returns and nothing is
        // drawn.
        var mGeocoderSearch: GeocodeSearch? = null
        mGeocoderSearch = try {
            GeocodeSearch(context)
        } catch (e: AMapException) {
            e.printStackTrace()
            null
        } ?: return

        mGeocoderSearch!!.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            // Only a status of 1000 with a non-empty result list draws anything, and only the
            // first match is used.
            override fun onGeocodeSearched(geocodeResult: GeocodeResult, i: Int) {
                if (i == 1000 && geocodeResult.geocodeAddressList != null && geocodeResult.geocodeAddressList.size > 0) {
                    val address = geocodeResult.geocodeAddressList[0]
                    val latLonPoint = address.latLonPoint
                    /** 纬度  */
                    val latitude = latLonPoint.latitude
                    /** 经度  */
                    val longitude = latLonPoint.longitude

                    val locationInfo =
                        LocationValue(latitude, longitude, address.formatAddress)
                    showOverLayCompleInfo(locationInfo)
                }
            }

            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, i: Int) {

            }
        })
        val query = GeocodeQuery(address, null)
        mGeocoderSearch!!.getFromLocationNameAsyn(query)


    }

    /**
     * 均是完整地址的覆盖物
     */
    private fun showOverLayCompleInfo(locationInfo: LocationValue) {
        setCurrentLocation(locationInfo, true)
        saveLastMapLoc(LatLng(locationInfo.latitude, locationInfo.longitude))
    }

    /**
     * Same camera move as showInitLoc, but the overlays are kept.
     */
    override fun moveToLastLoc() {
        val latLng = getLastMapLoc()
        val aMap = ampMapView.map

        var mapStatus = MapStatus.Builder()
        mapStatus.zoom(16f)
        mapStatus.target(latLng)
        aMap.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(mapStatus.build())
        )
    }

    /**
     * Removes the tracked numbered markers, then every overlay on the map, including the
     * base-location circle and the current-location marker.
     */
    override fun clear() {
        clearMarkers()
        ampMapView.map?.clear()
    }

    override fun onResume() { // 在activity执行onResume时执行mMapView.onResume (), 实现地图生命周期管理
        ampMapView.onResume()
    }

    override fun onPause() { // 在activity执行onPause时执行mMapView.onPause (), 实现地图生命周期管理
        ampMapView.onPause()
    }

    override fun onLowMemory() {

    }

    /**
     * Forwards to the map view so the host can keep the map state across recreation.
     */
    override fun onSaveState(outState: Bundle?) {
        ampMapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() { // 在activity执行onDestroy时执行mMapView.onDestroy(), 实现地图生命周期管理
        ampMapView.onDestroy()
    }

    override fun showMyLocation() {
    }

    override fun setOnMapCameraChangeListener(onMarkerClickListener: OnMapCameraChangeFinish) {
    }

    override fun showCenter(show: Boolean) {
    }


    /**
     * Both values are stored as Double.toString text in the "quarora_map" preferences, which
     * getLastMapLoc parses back.
     */
    private fun saveLastMapLoc(point: LatLng) {
        SPUtils.putString(context, "quarora_map", "lat", point.latitude.toString())
        SPUtils.putString(context, "quarora_map", "lon", point.longitude.toString())
    }

    /**
     * Both keys must be non-empty, or else fixed fallback coordinates are returned. Text written
     * by saveLastMapLoc round-trips, e.g. "23.5" parses back to 23.5, while any non-numeric stored
     * text throws NumberFormatException.
     */
    private fun getLastMapLoc(): LatLng {
        var lat = SPUtils.getString(context, "quarora_map", "lat", "")
        var lon = SPUtils.getString(context, "quarora_map", "lon", "")

        return if ("" != lat && "" != lon) {
            LatLng(lat.toDouble(), lon.toDouble())
        } else {
            LatLng(23.129112, 113.264385)
        }
    }

    /**
     * locationInfo must not be null, because it is force-unwrapped below. With moveToCenter set,
     * the camera animates to the point at zoom 16.
     */
    override fun setCurrentLocation(
        locationInfo: LocationValue?, moveToCenter: Boolean
    ) {
        val aMap = ampMapView.map

        currentLoationMarker?.remove()
        //设置移动 marker 坐标

        val latLng = LatLng(locationInfo!!.latitude, locationInfo.longitude)

        val location = BitmapDescriptorFactory.fromResource(R.drawable.img_location_blue)

        val options1 = MarkerOptions().position(latLng).icon(location)

        // Stays null when the overlay is not a Marker, and the remove call on the next invocation
        // then does nothing.
        currentLoationMarker = aMap.addOverlay(options1) as? Marker
        if (!moveToCenter) return
        val mapStatus = MapStatus.Builder()
        mapStatus.zoom(16f)
        mapStatus.target(latLng)
        aMap.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(mapStatus.build())
        )

    }


    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * Only the tracked numbered markers are removed; the current-location marker and other
     * overlays stay.
     */
    override fun clearMarkers() {
        lastHighlightMarker = null
        for (i in 0 until this.markers.size) {
            this.markers[i].remove()
        }
        this.markers.clear()
    }

    /**
     * Clearing first makes the numbering start again at 1.
     */
    override fun setMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        clearMarkers()
        addMarkers(locationInfos, moveToBounds)
    }

    /**
     * Numbers continue from the existing count: with 3 markers already shown, a batch of 2 gets
     * "4" and "5". markers.size stays fixed during the loop because new markers collect in
     * newMarkers first.
     */
    override fun addMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {

        val newMarkers = mutableListOf<Marker>()
        val mapM = ampMapView.map
        locationInfos.forEachIndexed(action = { index, it ->
            val number = String.format("%s", index + 1 + markers.size)

            val latLng = LatLng(it.point.latitude, it.point.longitude)

            val location = BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    context, number, false
                )
            )
            val options = MarkerOptions().position(latLng).title(it.title).icon(location)

            val marker = mapM.addOverlay(options) as Marker

            marker.extraInfo = Bundle().also { bundle ->
                bundle.putString("tag", number)
            }
            newMarkers.add(marker)


        })
        // Added only after the loop, so the numbering offset used above does not shift mid-batch.
        markers.addAll(newMarkers)

        // 将所有 marker 添加至 LatLngBounds.Builder
        val builder = LatLngBounds.Builder()
        // The camera bounds cover only this batch, not markers from earlier calls, with padding
        // passed as left, right, top, bottom.
        newMarkers.forEach { marker ->
            builder.include(
                marker.position
            )
        }

        // 构建 LatLngBounds 并调整视图
        val bounds = builder.build()
        mapM.animateMapStatus(
            MapStatusUpdateFactory.newLatLngBounds(
                bounds,
                moveToBounds.paddingLeft,
                moveToBounds.paddingRight,
                moveToBounds.paddingTop,
                moveToBounds.paddingBottom
            )
        )
    }

    override fun animateNewLatLngBoundsRect() {

    }

    /**
     * Restores the previous highlight, finds the marker whose tag equals maker.getObject(), swaps
     * in the highlighted icon and raises it above the others. When no tag matches,
     * lastHighlightMarker becomes null and nothing is highlighted.
     */
    override fun highlightMarker(maker: QuaroraMarker) {
        clearHighlightMarker()

        this.lastHighlightMarker = this.markers.firstOrNull {
            it.extraInfo.getString("tag") == maker.getObject()
        }

        this.lastHighlightMarker?.setIcon(
            BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    context, this.lastHighlightMarker?.extraInfo?.getString("tag") ?: "", true
                )
            )
        )

        this.lastHighlightMarker?.setToTop()

    }


    override fun moveToLocation(locationInfo: LocationValue, zoom: Float?) {

    }

    override fun getCurrentZoom(): Float {
        return 15F
    }


    /**
     * Clears the numbered markers, then hands the list to addMarkersWithIcon.
     */
    override fun setMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        clearMarkers()
        addMarkersWithIcon(locationInfos, moveToBounds)
    }

    override fun clearPolylines() {

    }

    override fun isAddress(flag: Boolean) {

    }

    override fun addMarkersWithIcon(
        locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds
    ) {

    }

    /**
     * Matches a marker only when its position equals the given coordinates exactly and returns
     * silently if none does. Otherwise it shows that marker's info window (its title from
     * addMarkers) and zooms to 18.
     */
    override fun moveMarkerToCenter(locationInfo: LocationValue) {
        val aMap = ampMapView.map


        //设置移动 marker 坐标

        val latLng = LatLng(locationInfo.latitude, locationInfo.longitude)

        val marker = markers.firstOrNull { it.position == latLng }

        marker ?: return

        marker.showInfoWindow()




        val mapStatus = MapStatus.Builder()
        mapStatus.zoom(18f)
        mapStatus.target(latLng)

        aMap.animateMapStatus(
            MapStatusUpdateFactory.newMapStatus(mapStatus.build())
        )
    }

    override fun clearHighlightMarkerWithIcon() {

    }

    override fun highlightMarkerWithIcon(marker: QuaroraMarker) {
    }


    override fun addPolyline(points: List<LocationPoiValue>, dash: Boolean, color: String, texture: Int?) {

    }

    /**
     * Redraws the marker with the normal icon for its tag; the reference is kept until
     * highlightMarker or clearMarkers replaces it.
     */
    override fun clearHighlightMarker() {
        if (lastHighlightMarker != null) {
            this.lastHighlightMarker?.setIcon(
                BitmapDescriptorFactory.fromView(
                    QuaroraMapMarker(
                        context,
                        this.lastHighlightMarker?.extraInfo?.getString("tag") ?: "",
                        false
                    )
                )
            )
        }

    }

    /**
     * Finds a marker by exact position (returning when none matches) and highlights it by tag. The
     * camera moves only when the marker is off screen, using moveToVisiable.zoom when positive or
     * else the current zoom.
     */
    override fun highlightMarker(locationInfo: LocationValue, moveToVisiable: MoveToVisible) {
        val aMap = ampMapView.map

        val latLng = LatLng(locationInfo.latitude, locationInfo.longitude)

        val marker = markers.firstOrNull { it.position == latLng } ?: return

        this.highlightMarker(QuaroraMarker(marker.extraInfo.getString("tag")))

        val currentZoom =
            if (moveToVisiable.zoom > 0) moveToVisiable.zoom else aMap.mapStatus.zoom // 获取当前地图缩放级别

        // 获取 marker 的屏幕位置
        val markerPoint: Point = aMap.projection.toScreenLocation(marker.position)

        // 获取地图可视区域的大小
        val mapWidth = ampMapView.width
        // Example: on an 800 by 1200 map, a marker at screen point (-10, 300) fails the check and
        // is centred, while (400, 600) leaves the camera still; points on an edge such as x = 0
        // count as outside.
        val mapHeight = ampMapView.height

        // 检查 marker 是否在地图的可视范围内
        if (markerPoint.x > 0 && markerPoint.y > 0 && markerPoint.x < mapWidth && markerPoint.y < mapHeight) {
            // 如果 marker 在地图范围内，则无需移动
        } else {
            // 如果 marker 不在可见范围内，将其移到地图中心
            aMap.animateMapStatus(
                MapStatusUpdateFactory.newLatLngZoom(
                    marker.position, currentZoom
                )
            )
        }

    }

    companion object {
        const val CURRENT_LOCATION_TAG = "currentLocation"

    }


}
