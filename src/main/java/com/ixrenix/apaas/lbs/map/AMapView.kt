/*
 * Wraps an AMap TextureMapView in a LinearLayout and serves MapViewService calls against it. The
 * constructor inflates the map layout, can apply a custom style copied from assets into app files,
 * and routes AMap map-click, marker-click and camera callbacks to listener fields that the setters
 * fill in later. Caller markers are kept in the markers list, and lastHighlightMarker points at
 * the one drawn in its selected look; highlight and clear-highlight calls swap that marker's icon
 * between its selected and normal views. isAddressCtrl picks the address-picking icons or the
 * numbered icons and gates camera reports, while showCenter stops live reports during programmatic
 * moves. Once isDestroyed is set, by onDestroy or on an emulator, most methods return without
 * touching the map.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class AMapView : LinearLayout, MapViewService {

    companion object {
        /**
         * Assets folder that holds style.data and style_extra.data; initMapFiles copies both files
         * out of it into filesDir/amap.
         */
        const val CURRENT_MAP_STYLE_PATH = "amap_style_1760404459_251014"
        /**
         * Stored as the object of the marker placed by setCurrentLocation, so that marker can be
         * told apart from caller markers, whose objects are LocationPoiValue or String.
         */
        const val CURRENT_LOCATION_TAG = "currentLocation"
        /**
         * Shared by all instances, so two views built at the same time do not copy the same style
         * files at once.
         */
        private val lock = Any()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Passes a null style, so the four-argument constructor reads the style from the XML attribute
     * instead.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, null)
    /**
     * Kotlin runs the property initializers declared below before this body, so the assignments
     * made here are not overwritten. A non-null style wins over the XML attribute, and 0 means no
     * custom style.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, style: Int?) : super(context, attrs, defStyleAttr) {
        if (style != null) {
            this.customSytle = style
        } else {
            // getResourceId returns 0 when AMapView_customType is absent, which leaves the map on
            // its default style.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.AMapView, defStyleAttr, 0)
            try {
                this.customSytle =
                    ta.getResourceId(R.styleable.AMapView_customType, 0)
            } finally {
                // Recycled in finally, so the TypedArray is given back even if reading the
                // attribute throws.
                ta.recycle()
            }
        }
        // Runs only when a style is set. copyFileFromAssets skips files that already exist, so
        // after the first run this is just an existence check.
        if (this.customSytle != 0)
            initMapFiles()
        val isEmulator = Reachable.isEmulator()
        // On an emulator, isDestroyed is set so that later service calls do nothing, and a
        // full-size message TextView is added ahead of the map layout.
        if (isEmulator) {
            this.isDestroyed = true
            val tv = TextView(context)
            tv.text = "模拟器暂不支持地图预览"
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.DKGRAY)
            tv.setBackgroundColor(Color.argb(255, 240, 240, 240))
            addView(
                tv, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_mapview, this)
        val filePath = context.filesDir.toString()

        ampMapView = this.findViewById(R.id.mapview_amp_view)
        // Starts the map view's lifecycle with no saved state. The host still has to forward
        // onResume, onPause and onDestroy.
        ampMapView?.onCreate(null)
        val amap = ampMapView?.map
        // These are the same paths that initMapFiles writes, so the style only loads after those
        // copies have succeeded.
        if (customSytle != 0 && amap != null) {
            amap.setCustomMapStyle(
                CustomMapStyleOptions()
                    .setEnable(true)
                    .setStyleDataPath("$filePath/amap/style.data")
                    .setStyleExtraPath("$filePath/amap/style_extra.data")
            )
        }
        // Converts AMap's LatLng into a LocationValue. Taps do nothing while no listener is set.
        amap?.setOnMapClickListener { latLng ->
            onMapClickListener?.onMapClick(LocationValue(latLng.latitude, latLng.longitude))
        }
        // Wraps the marker's object and position in a QuaroraMarker and returns the listener's
        // answer. With no listener it returns false, which leaves the click unconsumed so AMap
        // applies its default handling.
        amap?.setOnMarkerClickListener { marker ->
            return@setOnMarkerClickListener onMarkerClickListener?.onMarkerClick(
                QuaroraMarker(
                    marker.`object`,
                    marker.position.latitude,
                    marker.position.longitude
                )
            ) ?: false
        }
        // 长按监听器只做保存，不向外转发
        amap?.setOnMapLongClickListener { }

        amap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
                // Live moves are reported only when all three flags hold. scalMap,
                // setCurrentLocation, highlightMarker and animateNewLatLngBoundsRect clear
                // showCenter before animating, so their intermediate frames are not reported as
                // user drags.
                if (showCenter && isShowCenter && isAddressCtrl && cameraPosition != null) {
                    onMapChangeListener?.onCameraChange(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude,
                    )
                }
            }

            // The final position is reported whenever address mode is on, whatever showCenter is.
            // Example: animateNewLatLngBoundsRect clears showCenter, and the frames in between are
            // suppressed. When the animation finishes, the target is reported and showCenter is
            // turned back on, so the next user drag reports live again.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
                if (isAddressCtrl) {
                    if (cameraPosition != null) {
                        onMapChangeListener?.onMapCameraChangeFinish(
                            cameraPosition.target.latitude,
                            cameraPosition.target.longitude,
                        )
                    }
                    this@AMapView.showCenter = true
                }
            }
        })
        // Hides AMap's zoom buttons; gestures still zoom.
        ampMapView?.map?.uiSettings?.setZoomControlsEnabled(false)
        // Both flags start true, so live camera reports only need isAddress(true) to begin.
        this.isShowCenter = true
        this.showCenter = true
    }

    private var onMapChangeListener: OnMapCameraChangeFinish? = null
    /**
     * Marker from setCurrentLocation. It is removed and replaced on each call and is not kept in
     * markers.
     */
    private var currentLoationMarker: Marker? = null
    /**
     * Marker drawn in the selected look. Both highlight paths replace it, and clearMarkers resets
     * it to null.
     */
    private var lastHighlightMarker: Marker? = null
    /**
     * Style resource id from the constructor; 0 means no custom style and no asset copy.
     */
    private var customSytle = 0
    /**
     * Once true, it stays true; nothing shown here sets it back to false.
     */
    private var isDestroyed: Boolean = false
    /**
     * Set to null by onDestroy, which turns every later ampMapView?. call into a no-op.
     */
    private var ampMapView: TextureMapView? = null
    /**
     * The single range circle drawn by showBaseLoc; each call removes the previous one.
     */
    private var circle: Circle? = null
    /**
     * Address-picking mode. It picks the marker icon style and object format in addMarkers,
     * highlightMarker, clearHighlightMarker, setCurrentLocation and showInitLoc, and it gates
     * camera callbacks.
     */
    private var isAddressCtrl = false
    /**
     * Only clearMarkers touches it, removing it from the map and setting it to null.
     */
    private var centerLocationMarker: Marker? = null
    /**
     * Cleared before programmatic camera moves and set back true in onCameraChangeFinish while in
     * address mode.
     */
    private var showCenter: Boolean = false
    /**
     * The caller's wish from showCenter(show); it is only read in onCameraChange.
     */
    private var isShowCenter: Boolean = false
    private var onMapClickListener: OnMapClickListener? = null
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onMapLongClickListener: OnMapLongClickListener? = null
    /**
     * Markers added by addMarkers and addMarkersWithIcon. Highlight lookups search it by object or
     * position, and animateNewLatLngBoundsRect fits the camera to all of them.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * Every polyline added by addPolyline, in order of addition; clearPolylines removes them from
     * the map.
     */
    private val polylines = mutableListOf<Polyline>()

    /**
     * The flag is stored even after destruction. Map scrolling is allowed only in address mode, so
     * other views stay fixed except for zoom.
     */
    override fun isAddress(flag: Boolean) {
        this.isAddressCtrl = flag
        if (isDestroyed) return
        ampMapView?.map?.uiSettings?.setScrollGesturesEnabled(isAddressCtrl)
    }

    override fun setOnMapClickListener(onMapClickListener: OnMapClickListener) {
        this.onMapClickListener = onMapClickListener
    }

    override fun setOnMarkerClickListener(onMarkerClickListener: OnMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener
    }

    override fun setOnMapCameraChangeListener(listener: OnMapCameraChangeFinish) {
        this.onMapChangeListener = listener
    }

    override fun setOnMapLongClickListener(onMapLongClickListener: OnMapLongClickListener) {
        this.onMapLongClickListener = onMapLongClickListener
    }

    /**
     * Adds the child into the map view, above the map, rather than into this LinearLayout.
     */
    override fun addView(childView: View, params: FrameLayout.LayoutParams) {
        if (isDestroyed) return
        ampMapView?.addView(childView, params)
    }

    /**
     * Null or address-only input must be geocoded first and is shown later. Input with coordinates
     * is shown at once.
     */
    override fun showOverLay(locationInfo: LocationValue?) {
        if (locationInfo == null || locationInfo.isAddressOnly()) {
            showOverLayByOnlyAddress(context, locationInfo)
        } else {
            showOverLayCompleInfo(locationInfo)
        }
    }

    /**
     * The plain pin is added only outside address mode. It is not kept in markers, so clearMarkers
     * leaves it in place while clear() removes it.
     */
    override fun showBaseLoc(poi: LocationPoiValue) {
        if (isDestroyed) return
        ampMapView?.map?.let {
            val latlng = LatLng(poi.point.latitude, poi.point.longitude)
            if (!isAddressCtrl) {
                it.addMarker(MarkerOptions().position(latlng).draggable(false))
            }
            // Removing the old circle first keeps at most one range circle on the map.
            if (circle != null) circle?.remove()
            circle = it.addCircle(
                CircleOptions()
                    .center(latlng)
                    .radius(poi.range.toDouble())
                    .fillColor(Color.argb(40, 65, 122, 231))
                    .strokeColor(Color.argb(100, 65, 122, 231))
                    .strokeWidth(4F)
            )
        }
    }

    /**
     * Only stores the preference; it takes effect at the next onCameraChange.
     */
    override fun showCenter(show: Boolean) {
        isShowCenter = show
    }

    /**
     * A and B must be LatLng, or the casts throw. Taking min and max per axis makes the order
     * irrelevant. Example: A(30,120) and B(29,121) give a south-west corner of (29,120) and a
     * north-east corner of (30,121), framed with padding 100 over a 1000 ms animation.
     */
    override fun scalMap(A: Any, B: Any) {
        if (isDestroyed) return
        showCenter = false
        val p1L = A as LatLng
        val p2L = B as LatLng
        ampMapView?.map?.apply {
            animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds(
                        LatLng(
                            minOf(p1L.latitude, p2L.latitude), minOf(p1L.longitude, p2L.longitude)
                        ), LatLng(
                            maxOf(p1L.latitude, p2L.latitude), maxOf(p1L.longitude, p2L.longitude)
                        )
                    ), 100
                ), 1000, null
            )
        }
    }

    /**
     * Geocodes the address text asynchronously and hands the first match to showOverLayCompleInfo.
     */
    private fun showOverLayByOnlyAddress(context: Context, locationInfo: LocationValue?) {
        var gcodeSearch: GeocodeSearch? = null
        try {
            // If the constructor throws AMapException, the method returns with nothing shown.
            gcodeSearch = GeocodeSearch(context);
        } catch (e: AMapException) {
            e.printStackTrace();
        }
        gcodeSearch ?: return
        // A null locationInfo leaves all three strings empty, so the query is sent with an empty
        // address.
        var address = ""
        var poiName = ""
        var typeCode = ""
        if (locationInfo != null) {
            address = locationInfo.address ?: ""
            poiName = locationInfo.poiname ?: ""
            typeCode = locationInfo.poitypecode ?: ""
        }

        gcodeSearch.setOnGeocodeSearchListener(object :
            GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {

            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
                // Only result code 1000 is handled; any other code and an empty list end quietly.
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.geocodeAddressList != null
                        && geocodeResult.geocodeAddressList.isNotEmpty()
                    ) {
                        var geocodeAddress: GeocodeAddress?
                        try {
                            // Only the first candidate is used; if it has no coordinates, the
                            // callback returns.
                            geocodeAddress = geocodeResult.geocodeAddressList[0]
                            geocodeAddress.latLonPoint ?: return

                            val latitude = geocodeAddress.latLonPoint.latitude
                            val longitude = geocodeAddress.latLonPoint.longitude
                            val responseAddress = geocodeAddress.formatAddress
                            // Builds a full LocationValue from the geocoded point and formatted
                            // address, keeping the caller's poi name and type code.
                            val info = LocationValue(
                                latitude,
                                longitude,
                                responseAddress
                            )
                            info.poiname = poiName
                            info.poitypecode = typeCode
                            // This runs in the async callback, after the outer method has
                            // returned. showOverLayCompleInfo checks isDestroyed again, so a view
                            // destroyed in the meantime is not touched.
                            showOverLayCompleInfo(info)
                        } catch (e: Exception) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        })
        val query = GeocodeQuery(
            address, null
        );
        // Fires the request; the listener above receives the answer later.
        gcodeSearch.getFromLocationNameAsyn(query)
    }

    /**
     * Places the current-location marker, centres on it at zoom 15, and saves the point so that
     * moveToLastLoc and showInitLoc go back to it.
     */
    private fun showOverLayCompleInfo(locationInfo: LocationValue) {
        if (isDestroyed) return
        setCurrentLocation(locationInfo, true)
        saveLastMapLoc(LatLng(locationInfo.latitude, locationInfo.longitude))
    }

    /**
     * Turns on AMap's own location layer, with the accuracy circle's fill and border made
     * transparent.
     */
    override fun showMyLocation() {
        if (isDestroyed) return
        ampMapView?.map?.apply {
            val locationStyle = MyLocationStyle()
            locationStyle.myLocationType(0)
            locationStyle.radiusFillColor(Color.TRANSPARENT)// 设置圆形的填充颜色
            locationStyle.strokeColor(Color.TRANSPARENT)//设置圆形的边框颜色
            setMyLocationStyle(locationStyle);
            isMyLocationEnabled = true
        }
    }

    /**
     * Animates to the last saved point, or the built-in default, at zoom 16, tilt 30 and bearing
     * 0.
     */
    override fun moveToLastLoc() {
        if (isDestroyed) return
        val latLng = getLastMapLoc()
        ampMapView?.map?.apply {
            animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        latLng, 16F, 30F, 0F
                    )
                )
            )
        }
    }

    /**
     * Resets the map to one draggable marker at the last saved point. The icon is
     * position_selected in address mode and nu_base_location otherwise.
     */
    override fun showInitLoc() {
        if (isDestroyed) return

        val latLng = getLastMapLoc()
        ampMapView?.map?.apply {
            // map.clear() removes every overlay, including circles, polylines and the
            // current-location marker; only the markers list is emptied to match.
            clear()
            this@AMapView.markers.clear()
            val markerIcon =
                if (isAddressCtrl) R.drawable.position_selected else R.drawable.nu_base_location
            addMarker(
                MarkerOptions().position(latLng).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            resources, markerIcon
                        )
                    )
                ).draggable(true)
            )
            animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        latLng, 16F, 30F, 0F
                    )
                )
            )
        }
    }

    /**
     * Wipes all overlays and empties markers.
     */
    override fun clear() {
        if (isDestroyed) return
        ampMapView?.map?.clear()
        markers.clear()
    }

    /**
     * Each lifecycle relay below prints and swallows exceptions, so a map failure does not crash
     * the host.
     */
    override fun onResume() {
        if (isDestroyed) return
        try {
            ampMapView?.onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        if (isDestroyed) return
        try {
            ampMapView?.onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is set before the map call, so even if onDestroy throws, later calls do nothing. A
     * second call finds ampMapView null and only sets the flag again.
     */
    override fun onDestroy() {
        try {
            isDestroyed = true
            ampMapView?.onDestroy()
            ampMapView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLowMemory() {
        if (isDestroyed) return
        try {
            ampMapView?.onLowMemory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards to the map view's own state saving.
     */
    override fun onSaveState(outState: Bundle?) {
        if (isDestroyed) return
        try {
            ampMapView?.onSaveInstanceState(outState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stored as strings under lat and lon in the quarora_map preferences, and read back by
     * getLastMapLoc.
     */
    private fun saveLastMapLoc(latlng: LatLng) {
        SPUtils.putString(context, "quarora_map", "lat", latlng.latitude.toString())
        SPUtils.putString(context, "quarora_map", "lon", latlng.longitude.toString())
    }

    private fun getLastMapLoc(): LatLng {
        val lat = SPUtils.getString(context, "quarora_map", "lat", "")
        val lon = SPUtils.getString(context, "quarora_map", "lon", "")
        if ("" == lat || "" == lon) return LatLng(
            23.129112,
            113.264385
        )
        return LatLng(lat.toDouble(), lon.toDouble())
    }

    /**
     * The old marker is removed first, so a null locationInfo just clears it. apply is inline, so
     * the returns inside exit setCurrentLocation itself.
     */
    override fun setCurrentLocation(locationInfo: LocationValue?, moveToCenter: Boolean) {
        val latlng: LatLng
        if (isDestroyed) return
        ampMapView?.map?.apply {
            if (this@AMapView.currentLoationMarker != null) this@AMapView.currentLoationMarker?.remove()
            if (locationInfo == null) return
            val lat = locationInfo.latitude
            val lon = locationInfo.longitude
            latlng = LatLng(lat, lon)
            // Address mode draws a QuaroraMapMarker view with the poi name and type code in its
            // selected look; other modes use the plain base-location bitmap.
            if (this@AMapView.isAddressCtrl) {
                currentLoationMarker = addMarker(MarkerOptions().position(latlng)
                    .icon(BitmapDescriptorFactory.fromView(
                        QuaroraMapMarker(
                            this@AMapView.context,
                            locationInfo.poiname ?: "",
                            locationInfo.poitypecode ?: "",
                            true
                        )
                    )))
            } else {
                currentLoationMarker = addMarker(MarkerOptions().position(latlng).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            resources, R.drawable.nu_base_location
                        )
                    )
                ))
            }
            // Tagged with CURRENT_LOCATION_TAG and made non-clickable, so taps on it do not reach
            // onMarkerClickListener.
            this@AMapView.currentLoationMarker?.`object` =
                CURRENT_LOCATION_TAG
            this@AMapView.currentLoationMarker?.isClickable = false
            // Without moveToCenter, only the marker is placed.
            if (!moveToCenter) return
            // Live reports are suppressed while the camera animates to zoom 15 on the point.
            this@AMapView.showCenter = false
            animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latlng, 15F)))
        }
    }

    /**
     * Removes only the tracked markers. Pins from showBaseLoc, showInitLoc and setCurrentLocation
     * stay on the map.
     */
    override fun clearMarkers() {
        if (isDestroyed) return
        if (centerLocationMarker != null) {
            centerLocationMarker?.remove()
            centerLocationMarker = null
        }
        lastHighlightMarker = null
        for (markerMark in markers.indices) {
            markers[markerMark].remove()
        }
        markers.clear()
    }

    /**
     * Replaces the tracked markers with the new list in the numbered or address style.
     */
    override fun setMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        if (isDestroyed) return
        clearMarkers()
        addMarkers(locationInfos, moveToBounds)
    }

    /**
     * Replaces the tracked markers with the new list in the icon style.
     */
    override fun setMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        if (isDestroyed) return
        clearMarkers()
        addMarkersWithIcon(locationInfos, moveToBounds)
    }

    /**
     * Adds markers to the ones already tracked. Each marker's object is its LocationPoiValue,
     * which highlightMarkerWithIcon later matches by equality.
     */
    override fun addMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        if (isDestroyed) return
        val newMarkers = mutableListOf<Marker>()
        ampMapView?.map?.apply {
            for (markerMark in locationInfos.indices) {
                String.format("%s", this@AMapView.markers.size + (markerMark) + 1)
                val lat = locationInfos[markerMark].point.latitude
                val lon = locationInfos[markerMark].point.longitude
                val latlng =
                    LatLng(lat, lon)
                // Normal (unselected) label; path head and tail or the sequence number take
                // priority over the type icon.
                val markerIcon = resolveMarkerLabel(locationInfos[markerMark], false)
                // The title is shown only when asked for and non-blank, and the anchor is then
                // raised to 0.3 so the icon rather than the title sits on the point.
                val isShowTitle = locationInfos[markerMark].isShowTitle && !locationInfos[markerMark].title.isNullOrBlank()
                val marker = addMarker(
                    MarkerOptions().title(locationInfos[markerMark].title).position(latlng)
                        .anchor(0.5F, if (isShowTitle) 0.3F else 0.5F)
                        .snippet(locationInfos[markerMark].point.poiname).icon(
                            BitmapDescriptorFactory.fromView(
                                QuaroraMapIconMaker(
                                    this@AMapView.context,
                                    locationInfos[markerMark].title,
                                    markerIcon.icon,
                                    markerIcon.text,
                                    locationInfos[markerMark].typeColor,
                                    false,
                                    isShowTitle,
                                    textSizeDp = markerIcon.textSizeDp,
                                )
                            )
                        )
                )
                marker.`object` = locationInfos[markerMark]
                // firstHigh only raises the first marker above the others. Unlike addMarkers, it
                // does not set lastHighlightMarker.
                if (moveToBounds.firstHigh && markerMark == 0) marker.setToTop()
                newMarkers.add(marker)
            }
            markers.addAll(newMarkers)
            // Fits the camera to every tracked marker, earlier batches included. moveToBounds is
            // used only for firstHigh here.
            animateNewLatLngBoundsRect()
        }
    }

    /**
     * Redraws the previous highlight in its normal look, but only when its object is a
     * LocationPoiValue. lastHighlightMarker still points at that marker afterwards.
     */
    override fun clearHighlightMarkerWithIcon() {
        if (lastHighlightMarker != null) {
            val info: LocationPoiValue? =
                if (this.lastHighlightMarker?.`object` != null && this.lastHighlightMarker!!.`object` is LocationPoiValue) {
                    this.lastHighlightMarker!!.`object` as LocationPoiValue
                } else {
                    null
                }
            if (info != null) {
                val markerIcon = resolveMarkerLabel(info, false)
                val isShowTitle = info.isShowTitle && !info.title.isNullOrBlank()
                lastHighlightMarker?.apply {
                    // Uses the same anchor and label rules as addMarkersWithIcon, so the marker
                    // returns to the look it was created with.
                    options.anchor(0.5F, if (isShowTitle) 0.3F else 0.5F)
                    setIcon(
                        BitmapDescriptorFactory.fromView(
                            QuaroraMapIconMaker(
                                this@AMapView.context,
                                info.title,
                                markerIcon.icon,
                                markerIcon.text,
                                info.typeColor,
                                false,
                                isShowTitle,
                                textSizeDp = markerIcon.textSizeDp,
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Removes every recorded polyline from the map.
     */
    override fun clearPolylines() {
        if (isDestroyed) return
        polylines.forEach {
            it.remove()
        }
    }

    override fun addPolyline(
        points: List<LocationPoiValue>,
        dash: Boolean,
        color: String,
        texture: Int?
    ) {
        if (isDestroyed) return
        ampMapView?.map?.apply {
            // With a texture, the line is 16 wide and drawn with that drawable; without one, it is
            // 10 wide in the colour ColorUtil parses from color. Either way it has straight
            // segments through the points in list order.
            val polyline =
                if (texture != null) this.addPolyline(
                    PolylineOptions()
                        .addAll(points.map { LatLng(it.point.latitude, it.point.longitude) }).width(
                            16f
                        ).geodesic(false).setDottedLine(dash)
                        .setCustomTexture(BitmapDescriptorFactory.fromResource(texture))
                        .setUseTexture(true)
                )
                else this.addPolyline(
                    PolylineOptions()
                        .addAll(points.map { LatLng(it.point.latitude, it.point.longitude) }).width(
                            10f
                        ).geodesic(false).setDottedLine(dash)
                        .color(ColorUtil.parseColor(color))
                )
            polylines.add(polyline)
        }
    }

    /**
     * Adds numbered or address-style markers to the ones already tracked. The label numbering
     * continues: with 3 markers tracked, a batch of 2 is labelled "4" and "5".
     */
    override fun addMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        if (isDestroyed) return
        val newMarkers = mutableListOf<Marker>()
        ampMapView?.map?.apply {
            for (markerMark in locationInfos.indices) {
                val index = String.format("%s", this@AMapView.markers.size + (markerMark) + 1)
                val lat = locationInfos[markerMark].point.latitude
                val lon = locationInfos[markerMark].point.longitude
                val latlng =
                    LatLng(lat, lon)
                var icon: BitmapDescriptor? = null
                // Address mode shows the title and type code, drawing the first item selected when
                // firstHigh is set. Other modes show the number with type "-1".
                if (isAddressCtrl) {
                    icon = BitmapDescriptorFactory.fromView(
                        QuaroraMapMarker(
                            this@AMapView.context,
                            locationInfos[markerMark].title,
                            locationInfos[markerMark].typeCode ?: "",
                            moveToBounds.firstHigh && markerMark == 0
                        )
                    )
                } else {
                    icon =
                        BitmapDescriptorFactory.fromView(QuaroraMapMarker(this@AMapView.context, index, "-1", false))
                }
                val marker = addMarker(
                    MarkerOptions().title(locationInfos[markerMark].title).position(latlng)
                        .snippet(locationInfos[markerMark].point.poiname).icon(icon)
                )
                // The object is a String in both modes: the type code joined to the index within
                // this batch, such as code "a" at index 0 giving "a0", or the number label.
                // highlightMarker depends on this.
                if (isAddressCtrl) {
                    marker.`object` = locationInfos[markerMark].typeCode + markerMark
                } else {
                    marker.`object` = index
                }
                // The first item is recorded as the highlight, so a later clearHighlightMarker
                // restores it.
                if (moveToBounds.firstHigh && markerMark == 0) {
                    lastHighlightMarker = marker
                    marker.setToTop()
                }
                newMarkers.add(marker)
            }
            this@AMapView.markers.addAll(newMarkers)
            animateNewLatLngBoundsRect()
        }
    }

    /**
     * Does nothing when no markers are tracked. The padding comes from a default MoveToBounds, not
     * from any caller's settings.
     */
    override fun animateNewLatLngBoundsRect() {
        if (isDestroyed) return
        if (markers.isEmpty()) return
        val boundsBuilder = LatLngBounds.Builder()
        for (markerMark in markers.indices) {
            boundsBuilder.include(markers[markerMark].position)
        }
        val moveToBounds = MoveToBounds()
        val cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(
            boundsBuilder.build(), moveToBounds.paddingLeft,
            moveToBounds.paddingRight,
            moveToBounds.paddingTop,
            moveToBounds.paddingBottom
        )
        this.showCenter = false
        ampMapView?.map?.animateCamera(cameraUpdate)
    }

    /**
     * icon is a type code for QuaroraMapIconMaker, text is the overlay label, and textSizeDp null
     * leaves the size to that view.
     */
    private data class MarkerLabel(
        val icon: String,
        val text: String,
        val textSizeDp: Float? = null,
    )

    /**
     * 根据点位信息解析标记点的图标、文本与字号
     * 路径起点、终点分别显示"起"、"终"
     */
    private fun resolveMarkerLabel(info: LocationPoiValue, isSelected: Boolean): MarkerLabel {
        /**
         * Path head and tail win over everything else, selected or not, and show their fixed
         * labels with no icon.
         */
        when (info.isPathHeadOrTail) {
            LocationPoiValue.PathNodeType.Head.value -> {
                return MarkerLabel(icon = "", text = "起")
            }
            LocationPoiValue.PathNodeType.Tail.value -> {
                return MarkerLabel(icon = "", text = "终")
            }
            else -> {}
        }

        /**
         * When selected, the order is: type code icon, then type text, then sequence number in a
         * large size, then a blank label.
         */
        if (isSelected) {
            return if (info.typeCode.isNotEmpty()) MarkerLabel(icon = info.typeCode, text = "") else {
                if (info.typeText.isNotEmpty()) MarkerLabel(icon = "", text = info.typeText) else {
                    if (info.seqNum > 0) {
                        MarkerLabel(
                            icon = "",
                            text = info.seqNum.toString(),
                            textSizeDp = selectedSeqTextSizeDp(info.seqNum)
                        )
                    } else {
                        MarkerLabel(icon = "", text = "")
                    }
                }
            }
        }

        /**
         * When not selected, a positive sequence number wins. Without one, isDisplayIcon false
         * gives a blank label; otherwise both the type code and type text are used.
         */
        if (info.seqNum > 0) {
            return MarkerLabel(
                icon = "",
                text = info.seqNum.toString(),
                textSizeDp = normalSeqTextSizeDp(info.seqNum)
            )
        }

        if (!info.isDisplayIcon) {
            return MarkerLabel(icon = "", text = "")
        }
        return MarkerLabel(icon = info.typeCode, text = info.typeText)
    }

    /**
     * Example: 999 gives 12 and 1000 gives 10, so four-digit numbers fit the normal icon.
     */
    private fun normalSeqTextSizeDp(seqNum: Int): Float {
        if (seqNum >= 1000) return 10f
        return 12f
    }

    /**
     * Example: 12 gives 25, 1500 gives 20 and 10000 gives 16, so the size shrinks as digits are
     * added.
     */
    private fun selectedSeqTextSizeDp(seqNum: Int): Float {
        if (seqNum >= 10000) return 16f
        if (seqNum >= 1000) return 20f
        return 25f
    }

    /**
     * Vertical anchor of the selected icon: 0.7 with a title, 0.94 without.
     */
    private fun selectedAnchorY(hasTitle: Boolean): Float {
        return if (hasTitle) 0.7f else 0.94f
    }

    /**
     * Restores the previous highlight, then finds the tracked marker whose object equals
     * marker.object; find returns the first match. The title shows whenever it is non-blank, even
     * if isShowTitle is false.
     */
    override fun highlightMarkerWithIcon(marker: QuaroraMarker) {
        if (isDestroyed) return
        clearHighlightMarkerWithIcon()
        lastHighlightMarker =
            markers.find { it.`object` == marker.`object` }
        val info: LocationPoiValue? =
            if (this.lastHighlightMarker?.`object` is LocationPoiValue) {
                this.lastHighlightMarker!!.`object` as LocationPoiValue
            } else {
                null
            }
        if (info != null) {
            val markerIcon = resolveMarkerLabel(info, true)
            val isShowTitle = !info.title.isNullOrBlank()
            lastHighlightMarker?.apply {
                options.anchor(0.5F, selectedAnchorY(isShowTitle))
                setIcon(
                    BitmapDescriptorFactory.fromView(
                        QuaroraMapIconMaker(
                            this@AMapView.context,
                            info.title,
                            markerIcon.icon,
                            markerIcon.text,
                            info.typeColor,
                            true,
                            isShowTitle,
                            textSizeDp = markerIcon.textSizeDp,
                        )
                    )
                )
            }
        }
    }

    /**
     * For markers from addMarkers, whose object must be a String, or the cast throws. Returns
     * early when no tracked marker matches.
     */
    override fun highlightMarker(maker: QuaroraMarker) {
        if (isDestroyed) return
        clearHighlightMarker()
        lastHighlightMarker =
            markers.find { it.`object` == maker.`object` }
        if (lastHighlightMarker == null) return
        var obNum = ""
        if (lastHighlightMarker?.`object` != null) {
            obNum = lastHighlightMarker!!.`object` as String
        }
        var icon: BitmapDescriptor? = null
        // Address mode rebuilds the selected icon from the snippet (the poi name) and the object
        // string, such as "a0".
        if (isAddressCtrl) {
            var poiCode = ""
            var snippet = ""
            if (lastHighlightMarker?.`object` != null) {
                poiCode = lastHighlightMarker?.`object`.toString()
            }
            if (lastHighlightMarker?.`object` != null) {
                snippet = lastHighlightMarker!!.snippet as String
            }
            icon = BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    this@AMapView.context,
                    snippet,
                    poiCode,
                    true
                )
            )
        } else {
            // Other modes show the object's number label in the selected style.
            icon = BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    this@AMapView.context,
                    obNum,
                    "-1",
                    true
                )
            )
        }
        lastHighlightMarker?.setIcon(icon)
        lastHighlightMarker?.setToTop()
    }

    /**
     * Looks up a tracked marker by exact position and by title equal to poiname, highlights it,
     * and moves the camera only when it is off screen.
     */
    override fun highlightMarker(locationInfo: LocationValue, moveToVisiable: MoveToVisible) {
        if (isDestroyed) return
        ampMapView?.map?.apply {
            val latlng = LatLng(locationInfo.latitude, locationInfo.longitude)
            val marker = markers.find { it.options.position == latlng && it.options.title == locationInfo.poiname }
            marker ?: return
            highlightMarker(QuaroraMarker(marker.`object`))
            // A zoom greater than 0 is used as given; otherwise the current zoom is kept.
            val zoom = if (moveToVisiable.zoom > 0) moveToVisiable.zoom.toFloat() else cameraPosition.zoom
            val screenVisible = projection.toScreenLocation(marker.position)
            // Inside the view means strictly inside: a marker exactly on an edge counts as off
            // screen and triggers a move. return@apply skips the move.
            if (screenVisible.x > 0 && screenVisible.y > 0 && screenVisible.x < (ampMapView?.width ?: 0) && screenVisible.y < (ampMapView?.height ?: 0)) {
                return@apply
            }
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(
                    marker.position, zoom
                )
            )
            this@AMapView.showCenter = false
            animateCamera(cameraUpdate)
        }
    }

    /**
     * Redraws lastHighlightMarker in its unselected look but keeps the reference. In address mode
     * the label and code come from the snippet and the object; in other modes the object is the
     * number label and the code is "-1".
     */
    override fun clearHighlightMarker() {
        if (isDestroyed) return
        if (lastHighlightMarker != null) {
            var obNum = ""
            if (lastHighlightMarker?.`object` != null) {
                obNum = lastHighlightMarker!!.`object`.toString()
            }

            var snippet = ""
            if (lastHighlightMarker?.`object` != null) {
                snippet = lastHighlightMarker!!.snippet ?: ""
            }

            if (!isAddressCtrl) {
                obNum = "-1"
                if (lastHighlightMarker?.`object` != null) {
                    snippet = lastHighlightMarker!!.`object` as String
                } else {
                    snippet = ""
                }
            }
            val icon = BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    this@AMapView.context,
                    snippet,
                    obNum,
                    false
                )
            )
            lastHighlightMarker?.setIcon(icon)
        }
    }

    /**
     * Matches a tracked marker by exact position, opens its info window and centres it at zoom 15.
     * showCenter is left unchanged here.
     */
    override fun moveMarkerToCenter(locationInfo: LocationValue) {
        if (isDestroyed) return
        ampMapView?.map?.apply {
            val latlng = LatLng(locationInfo.latitude, locationInfo.longitude)
            val marker = markers.find { it.position == latlng }
            marker ?: return
            marker.showInfoWindow()
            val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(
                    marker.position, 15F
                )
            )
            animateCamera(cameraUpdate)
        }
    }

    /**
     * Returns 0 after destruction and 15 when the map is unavailable.
     */
    override fun getCurrentZoom(): Float {
        if (isDestroyed) return 0F
        return ampMapView?.map?.cameraPosition?.zoom ?: 15F
    }

    /**
     * With a zoom, it moves to that zoom with tilt and bearing reset to 0; with null, it keeps the
     * current zoom and tilt.
     */
    override fun moveToLocation(locationInfo: LocationValue, zoom: Float?) {
        if (isDestroyed) return
        val latlng = LatLng(locationInfo.latitude, locationInfo.longitude)
        val cameraUpdate =
            if (zoom != null) CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(
                        locationInfo.latitude, locationInfo.longitude
                    ), zoom, 0f, 0f
                )
            ) else CameraUpdateFactory.newLatLng(latlng)
        ampMapView?.map?.animateCamera(cameraUpdate)
    }

    /**
     * 初始化地图文件
     * 主要把assets的地图文件复制到files下
     */
    private fun initMapFiles() {

        // Held across both copies, so a second view waits until the first has finished writing the
        // style files.
        synchronized(lock) {
            val filePath = ApplicationContext.getContext().filesDir.toString()
            copyFileFromAssets(
                "${CURRENT_MAP_STYLE_PATH}/style.data",
                "$filePath/amap/style.data"
            )
            copyFileFromAssets(
                "${CURRENT_MAP_STYLE_PATH}/style_extra.data",
                "$filePath/amap/style_extra.data"
            )
        }
    }

    /**
     * 从assets文件夹拷贝文件到手机，目标文件已存在时跳过
     */
    private fun copyFileFromAssets(assetsFilePath: String, finalFilePath: String) {
        // An existing target is never rewritten. The parent folders are created on demand, and
        // IOExceptions are printed and swallowed.
        try {
            val file = File(finalFilePath)
            val pFile = file.parentFile
            if (file.exists()) return
            if (pFile != null && !pFile.exists()) {
                pFile.mkdirs()
            }
            val inputStream: InputStream =
                ApplicationContext.getContext().assets.open(assetsFilePath)
            val fos = FileOutputStream(file)
            val bytes = ByteArray(1024)
            var len = -1
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (inputStream.read(bytes).also { len = it } > 0) {
                fos.write(bytes, 0, len)
            }
            fos.flush()
            fos.close()
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * After destruction or an exception, callback gets null. The flag ensures it runs at most
     * once, even if AMap calls both onMapScreenShot overloads.
     */
    override fun getMapScreenShot(callback: (Bitmap?) -> Unit) {
        if (isDestroyed) {
            callback(null)
            return
        }
        try {
            var isCallbackCalled = false
            ampMapView?.map?.getMapScreenShot(object : AMap.OnMapScreenShotListener {
                override fun onMapScreenShot(bitmap: Bitmap?) {
                    if (!isCallbackCalled) {
                        isCallbackCalled = true
                        callback(bitmap)
                    }
                }

                override fun onMapScreenShot(bitmap: Bitmap?, status: Int) {
                    if (!isCallbackCalled) {
                        isCallbackCalled = true
                        callback(bitmap)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            callback(null)
        }
    }

    /**
     * INVISIBLE hides the map but keeps its space in the layout.
     */
    override fun setMapVisibility(visible: Boolean) {
        if (isDestroyed) return
        ampMapView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

}
