/*
 * Shows a Tencent map inside this layout and implements MapViewService on it, forwarding map
 * clicks, marker clicks and long presses to listeners set from outside. A long press runs a
 * reverse-geocode lookup through TlbsService on the IO dispatcher, then on the main thread
 * notifies the listener, clears the map and draws the picked point. Markers come in two families
 * that share the markers list and lastHighlightMarker: numbered markers tagged with a String
 * (addMarkers, highlightMarker) and icon markers tagged with their LocationPoiValue
 * (addMarkersWithIcon, highlightMarkerWithIcon). The last drawn location is persisted in shared
 * preferences, and onDestroy sets isDestroyed so that late async results and later marker or
 * polyline calls stop touching the map.
 */
package com.ixrenix.apaas.lbs.map

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.amap.api.services.core.AMapException
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMapLongClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.TlbsService
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every member that touches ampMapView relies on the constructors having run init first.
 */
class TxMapView : LinearLayout, MapViewService {
    /**
     * The listener slots are filled by the setters and read only when an event fires, so a
     * listener set after init still gets events; an empty slot turns that event into a no-op.
     */
    private var onMapClickListener: OnMapClickListener? = null
    private var onMarkerClickListener: OnMarkerClickListener? = null
    internal var onMapLongClickListener: OnMapLongClickListener? = null
    private var currentLoationMarker: Marker? = null
    /**
     * This is the marker drawn in its selected style, shared by both families; the plain highlight
     * members expect a String tag, the WithIcon ones a LocationPoiValue tag.
     */
    private var lastHighlightMarker: Marker? = null
    internal lateinit var ampMapView: MapView
    /**
     * These are the markers from addMarkers and addMarkersWithIcon, in insertion order; highlight
     * lookups, bounds and clearMarkers work only on this list, never on the location marker.
     */
    private val markers: MutableList<Marker> = ArrayList<Marker>()
    private val polylines = mutableListOf<Polyline>()
    /**
     * This is set once by onDestroy and never reset.
     */
    private var isDestroyed = false
    /**
     * Only the most recent long-press job is held, so cancel in onDestroy reaches only that one.
     */
    private var longPressJob: Job? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_mapview_tx, this)
        val mapOptions = TencentMapOptions()
        mapOptions.setMapKey(LocationUtil.key)
        val mapContainer = findViewById<LinearLayout>(R.id.layout_map_tx)
        // The map view is built with the context from ApplicationContext rather than the
        // constructor's, and with the key from LocationUtil.
        val amapView = MapView(ApplicationContext.getContext(), mapOptions)
        mapContainer.addView(amapView)
        ampMapView = amapView
        // The map is resumed right after creation; later resume and pause calls arrive through
        // onResume and onPause.
        ampMapView.onResume()
        val map = amapView.map
        // If the SDK yields no map, no listeners are wired and no events are ever reported.
        if (map == null) return
        amapView.map.setOnMapClickListener { latLng ->
            if (onMapClickListener != null) {
                onMapClickListener!!.onMapClick(LocationValue(latLng.latitude, latLng.longitude))
            }
        }
        amapView.map.setOnMarkerClickListener { marker ->
            if (onMarkerClickListener != null) {
                // The listener's boolean becomes the handler's result; the QuaroraMarker carries
                // the tag, a String or a LocationPoiValue depending on which add method made the
                // marker.
                return@setOnMarkerClickListener onMarkerClickListener!!.onMarkerClick(
                    QuaroraMarker(
                        marker.getTag(),
                        marker.getPosition().latitude,
                        marker.getPosition().longitude
                    )
                )
            }
            // With no listener, the click is reported as not consumed.
            false
        }
        amapView.map.setOnMapLongClickListener { latLng ->
            if (onMapLongClickListener != null) {
                //look up address
                longPressJob = GlobalScope.launch(Dispatchers.IO) {
                    // A fresh TlbsService with default LbsOption is built for each long press.
                    val tlbsService = TlbsService(context, LbsOption())
                    val geoSearch =
                        tlbsService.geoSearch(this@TxMapView.context, latLng.latitude, latLng.longitude)
                    // The listener call and the map changes are UI work, so they run back on the
                    // main dispatcher.
                    withContext(Dispatchers.Main) {
                        // A non-zero error code or a destroyed view drops the result, and the
                        // listener hears nothing about the failure.
                        if (geoSearch.errorCode == 0 && !isDestroyed) {
                            val address = geoSearch.address
                            val poi = LocationValue(
                                latLng.latitude,
                                latLng.longitude,
                                address
                            )
                            onMapLongClickListener!!.onLongClick(ampMapView, poi)
                            // This wipes every overlay from the SDK map, but unlike clear() it
                            // leaves the markers list and lastHighlightMarker as they are.
                            ampMapView.map.clear()
                            showOverLay(poi)
                        }
                    }
                }
            }
        }
    }

    override fun onSaveState(outState: Bundle?) {

    }

    override fun setOnMarkerClickListener(onMarkerClickListener: OnMarkerClickListener) {
        this.onMarkerClickListener = onMarkerClickListener
    }

    override fun setOnMapClickListener(onMapClickListener: OnMapClickListener) {
        this.onMapClickListener = onMapClickListener
    }

    override fun setOnMapLongClickListener(onMapLongClickListener: OnMapLongClickListener) {
        this.onMapLongClickListener = onMapLongClickListener
    }

    /**
     * Children are added to the map view itself, so they float over the map instead of sitting
     * beside it in this LinearLayout.
     */
    override fun addView(childView: View, params: FrameLayout.LayoutParams) {
        ampMapView.addView(childView, params)
    }

    override fun showOverLay(locationInfo: LocationValue?) {
        // A null or address-only value is first forward-geocoded from its address string (empty
        // for null); otherwise its coordinates are drawn at once.
        if (locationInfo == null || locationInfo.isAddressOnly()) showOverLayByOnlyAddress(
            this.context,
            locationInfo?.address?:""
        ) else showOverLayCompleInfo(locationInfo)
    }

    override fun showCenter(show: Boolean) {

    }

    override fun showMyLocation() {

    }

    override fun showBaseLoc(poi: LocationPoiValue) {
        val map = ampMapView.map
        val latLng = LatLng(poi.point.latitude, poi.point.longitude)
        // This draws a translucent blue circle of radius poi.range at level 2; it is not tracked,
        // so only a map clear removes it.
        map.addCircle(
            CircleOptions().center(latLng)
                .radius(poi.range.toDouble())
                .fillColor(Color.argb(40, 65, 122, 231))
                .strokeColor(Color.argb(100, 65, 122, 231))
                .strokeWidth(4f)
                .level(2)
        )
    }

    override fun isAddress(flag: Boolean) {

    }

    override fun setMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {

    }

    override fun moveToLocation(locationInfo: LocationValue, zoom: Float?) {
        // The camera jumps without animation to a fixed zoom of 20, with zero tilt and zero
        // bearing.
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
            CameraPosition(LatLng(locationInfo.latitude, locationInfo.longitude), 20f, 0f, 0f)
        )
        ampMapView.map.moveCamera(cameraUpdate)
    }

    override fun setOnMapCameraChangeListener(onMarkerClickListener: OnMapCameraChangeFinish) {

    }

    override fun scalMap(A: Any, B: Any) {
        // Both arguments must be LatLng, since these casts throw otherwise.
        A as LatLng
        B as LatLng
        val trendMap = ampMapView.map
        // b1 and b2 are the larger and smaller latitude, b3 and b4 the larger and smaller
        // longitude; for example A(30,120) and B(31,119) give 31, 30, 120 and 119.
        val b1 = if (A.latitude >= B.latitude) A.latitude else B.latitude
        val b2 = if (A.latitude >= B.latitude) B.latitude else A.latitude
        val b3 = if (A.longitude >= B.longitude) A.longitude else B.longitude
        val b4 = if (A.longitude >= B.longitude) B.longitude else A.longitude

        // latlng1 is therefore the north-east corner and latlng2 the south-west corner.
        val latlng1= LatLng(b1, b3)
        val latlng2= LatLng(b2, b4)
    }

    /**
     * This forward-geocodes with the AMap GeocodeSearch, and the result arrives later through the
     * listener.
     */
    private fun showOverLayByOnlyAddress(context: Context, address: String) {
        var geocoderSearch: GeocodeSearch? = null
        try {
            geocoderSearch = GeocodeSearch(context)
        } catch (e: AMapException) {
            e.printStackTrace()
        }
        // If construction throws AMapException, the error is printed and nothing is drawn.
        if (geocoderSearch == null) return
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, i: Int) {}
            override fun onGeocodeSearched(geocodeResult: GeocodeResult, i: Int) {
                // A result is used only when the code is 1000 and at least one address came back;
                // the first match wins, and its formatted address replaces the input string.
                if (i == 1000 && geocodeResult.geocodeAddressList != null && geocodeResult.geocodeAddressList.size > 0) {
                    val geocodeAddress = geocodeResult.geocodeAddressList[0]
                    val lat = geocodeAddress.latLonPoint.latitude
                    val lon = geocodeAddress.latLonPoint.longitude
                    val address = geocodeAddress.formatAddress
                    val poi = LocationValue(lat, lon, address)
                    showOverLayCompleInfo(poi)
                }
            }
        })
        val query = GeocodeQuery(address, null)
        geocoderSearch.getFromLocationNameAsyn(query)
    }

    private fun showOverLayCompleInfo(locationInfo: LocationValue) {
        // This redraws the location marker and animates to it, then saves the coordinates so
        // getLastMapLoc can return them later.
        setCurrentLocation(locationInfo, true)
        val latLng = LatLng(
            locationInfo.latitude,
            locationInfo.longitude
        )
        saveLastMapLoc(latLng)
    }

    override fun addMarkersWithIcon(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        if (isDestroyed) return
        val map = ampMapView.map
        for (i in locationInfos.indices) {
            val info = locationInfos[i]
            // A visible title moves the vertical anchor from 0.5 to 0.3, the same anchor
            // clearHighlightMarkerWithIcon restores.
            val isShowTitle = info.isShowTitle && !info.title.isNullOrBlank()
            val tencentMarker = map.addMarker(
                MarkerOptions(LatLng(info.point.latitude, info.point.longitude)).anchor(0.5f, if (isShowTitle) 0.3f else 0.5f)
                    .icon(BitmapDescriptorFactory.fromView(iconMaker(info, false)))
            )
            // The tag is the LocationPoiValue itself: the marker click hands it on, and the two
            // WithIcon highlight members redraw the icon from it.
            tencentMarker.tag = info
            // firstHigh raises only the first marker of this batch above the others.
            if (moveToBounds.firstHigh && i == 0) tencentMarker.setOnTop()
            markers.add(tencentMarker)
        }
        // The bounds cover every tracked marker, earlier batches included, with the default
        // MoveToBounds padding rather than the caller's.
        val latLngBoundsBuilder = LatLngBounds.builder()
        markers.forEach { latLngBoundsBuilder.include(it.position) }
        val padding = MoveToBounds()
        map.animateCamera(
            CameraUpdateFactory.newLatLngBoundsRect(
                latLngBoundsBuilder.build(), padding.paddingLeft, padding.paddingRight, padding.paddingTop, padding.paddingBottom
            )
        )
    }

    /**
     * Redraws the unselected icon but keeps lastHighlightMarker pointing at the same marker.
     */
    override fun clearHighlightMarkerWithIcon() {
        // With no highlight, or with a tag that is not a LocationPoiValue, this returns without
        // doing anything.
        val info = lastHighlightMarker?.tag as? LocationPoiValue ?: return
        lastHighlightMarker!!.setAnchor(0.5f, if (info.isShowTitle && !info.title.isNullOrBlank()) 0.3f else 0.5f)
        lastHighlightMarker!!.setIcon(BitmapDescriptorFactory.fromView(iconMaker(info, false)))
    }

    override fun clearPolylines() {
        if (isDestroyed) return
        // Only polylines added through addPolyline are removed, and emptying the list makes a
        // second call do nothing.
        polylines.forEach { it.remove() }
        polylines.clear()
    }

    override fun addPolyline(points: List<LocationPoiValue>, dash: Boolean, color: String, texture: Int?) {
        if (isDestroyed) return
        // The points are joined in list order, so three points give two segments.
        val options = PolylineOptions().addAll(points.map { LatLng(it.point.latitude, it.point.longitude) })
        if (dash) options.lineType(PolylineOptions.LineType.LINE_TYPE_IMAGEINARYLINE)
        // A texture resource takes over from the color: width 16 with the texture, otherwise width
        // 10 with the parsed color string.
        if (texture != null) options.width(16f).colorTexture(BitmapDescriptorFactory.fromResource(texture))
        else options.width(10f).color(ColorUtil.parseColor(color))
        polylines.add(ampMapView.map.addPolyline(options))
    }

    /**
     * The lookup matches on equality of the tag. Only markers tagged with a LocationPoiValue get a
     * new icon; the selected icon shows the title whenever it is non-blank and sits lower.
     */
    override fun highlightMarkerWithIcon(marker: QuaroraMarker) {
        if (isDestroyed) return
        // The previous highlight is restored first, so at most one marker stays selected.
        clearHighlightMarkerWithIcon()
        // If nothing matches, lastHighlightMarker becomes null and the restored marker is no
        // longer tracked.
        lastHighlightMarker = markers.find { it.tag == marker.`object` }
        val info = lastHighlightMarker?.tag as? LocationPoiValue ?: return
        lastHighlightMarker!!.setAnchor(0.5f, if (info.title.isNullOrBlank()) 0.94f else 0.7f)
        lastHighlightMarker!!.setIcon(BitmapDescriptorFactory.fromView(iconMaker(info, true)))
    }

    /**
     * The point's icon by AMapView's rules: a path's head and tail show 起 and 终; selected, the
     * type icon, else the type text, else the sequence number (25dp, 20dp from 1000, 16dp from
     * 10000); unselected, the sequence number (12dp, 10dp from 1000), else the type icon and text
     * if isDisplayIcon.
     */
    private fun iconMaker(info: LocationPoiValue, selected: Boolean): QuaroraMapIconMaker {
        val seq = info.seqNum
        // For example, seqNum 1234 unselected gives the text "1234" at 10dp; selected, with empty
        // typeCode and typeText, it gives the same text at 20dp.
        val (icon, text, size) = when {
            // The head and tail checks come first, so they win over selection and sequence
            // numbers.
            info.isPathHeadOrTail == LocationPoiValue.PathNodeType.Head.value -> Triple("", "起", null)
            info.isPathHeadOrTail == LocationPoiValue.PathNodeType.Tail.value -> Triple("", "终", null)
            selected && info.typeCode.isNotEmpty() -> Triple(info.typeCode, "", null)
            selected && info.typeText.isNotEmpty() -> Triple("", info.typeText, null)
            selected && seq > 0 -> Triple("", seq.toString(), if (seq >= 10000) 16f else if (seq >= 1000) 20f else 25f)
            selected -> Triple("", "", null)
            seq > 0 -> Triple("", seq.toString(), if (seq >= 1000) 10f else 12f)
            !info.isDisplayIcon -> Triple("", "", null)
            else -> Triple(info.typeCode, info.typeText, null)
        }
        // The title is shown only when it is non-blank, and then either when the marker is
        // selected or when isShowTitle is set.
        val isShowTitle = !info.title.isNullOrBlank() && (selected || info.isShowTitle)
        return QuaroraMapIconMaker(context, info.title, icon, text, info.typeColor, selected, isShowTitle, textSizeDp = size)
    }

    override fun moveToLastLoc() {
        // This reads the stored location through getLastMapLoc and then calls clear().
        val latLng =
            getLastMapLoc()
        val map = ampMapView.map
        clear()
    }

    override fun showInitLoc() {
        // Like moveToLastLoc, this reads the stored location and then calls clear().
        val latLng =
            getLastMapLoc()
        val map = ampMapView.map
        clear()
    }

    override fun clear() {
        val map = ampMapView.map
        // map.clear removes every overlay, including the location marker, circles and polylines,
        // but only markers and lastHighlightMarker are reset here; polylines and
        // currentLoationMarker keep their entries.
        map?.clear()
        lastHighlightMarker = null
        markers.clear()
    }

    override fun getCurrentZoom(): Float {
        // This always reports 15, the same zoom that setCurrentLocation and moveMarkerToCenter
        // use, not the camera's actual zoom.
        return 15f
    }

    override fun animateNewLatLngBoundsRect() {

    }

    override fun onResume() {
        ampMapView.onResume()
    }

    override fun onPause() {
        ampMapView.onPause()
    }

    override fun onLowMemory() {

    }

    override fun onDestroy() {
        // The flag is set before the job is cancelled and the map destroyed, so a long-press
        // result already queued on the main thread sees it and skips the map.
        isDestroyed = true
        longPressJob?.cancel()
        ampMapView.onDestroy()
    }


    /**
     * Both coordinates are stored as strings under the "quarora_map" store, using the keys "lat" and
     * "lon".
     */
    private fun saveLastMapLoc(latLng: LatLng) {
        SPUtils.putString(context, "quarora_map", "lat", latLng.latitude.toString())
        SPUtils.putString(context, "quarora_map", "lon", latLng.longitude.toString())
    }

    private fun getLastMapLoc(): LatLng {
        // Both values are read back as strings from the same "quarora_map" store.
        val strLat = SPUtils.getString(context, "quarora_map", "lat", "")
        val strLon = SPUtils.getString(context, "quarora_map", "lon", "")
        var latLng: LatLng
        if ("" == strLat || "" == strLon) {
            latLng = LatLng(23.129112, 113.264385)
        } else {
            val lat: Double = strLat!!.toDouble()
            val lon: Double = strLon!!.toDouble()
            latLng = LatLng(lat, lon)
        }
        return latLng
    }

    override fun setCurrentLocation(locationInfo: LocationValue?, moveToCenter: Boolean) {
        val map = ampMapView.map
        // The old location marker is removed first, so this method keeps at most one on the map.
        if (currentLoationMarker != null) {
            currentLoationMarker!!.remove()
        }
        // locationInfo must be non-null despite its nullable type, because the !! throws
        // otherwise.
        val locationtxMarker = LatLng(locationInfo!!.latitude, locationInfo.longitude)
        val drawable = BitmapDescriptorFactory.fromResource(R.drawable.img_location_blue)
        currentLoationMarker = map.addMarker(MarkerOptions(locationtxMarker).icon(drawable))
        // The tag sets this marker apart, and it is never added to markers, so highlighting and
        // bounds ignore it.
        currentLoationMarker?.tag=CURRENT_LOCATION_TAG
        currentLoationMarker?.isClickable=false
        if (!moveToCenter) {
            return
        }
        // With moveToCenter set, the camera animates to the point at zoom 15.
        val zoom = 15f
        val cameraPosition = CameraPosition.fromLatLngZoom(locationtxMarker, zoom)
        val newCameraPosition = CameraUpdateFactory.newCameraPosition(cameraPosition)
        map.animateCamera(newCameraPosition)
    }

    override fun clearMarkers() {
        lastHighlightMarker = null
        // Each tracked marker is removed one by one, unlike clear(), so the location marker,
        // circles and polylines stay on the map.
        for (i in markers.indices) {
            markers[i].remove()
        }
        markers.clear()
    }

    override fun clearHighlightMarker() {
        if (lastHighlightMarker != null) {
            if (lastHighlightMarker != null) {
                // The marker is redrawn as an unselected QuaroraMapMarker with its tag as the
                // text; any non-null tag must be a String.
                lastHighlightMarker!!.setIcon(
                    BitmapDescriptorFactory.fromView(
                        QuaroraMapMarker(
                            context,
                            if (lastHighlightMarker!!.tag != null) lastHighlightMarker!!.tag as String else "",
                            false
                        )
                    )
                )
            }
        }
    }

    override fun highlightMarker(locationInfo: LocationValue, moveToVisiable: MoveToVisible) {
        val map = ampMapView.map
        var spiceMarker: Marker? = null
        val locationtxMarker = LatLng(locationInfo.latitude, locationInfo.longitude)
        // The match needs exactly equal LatLng values, with no tolerance, and the first match
        // wins.
        for (i in markers.indices) {
            val marker = markers[i]
            if (marker.getPosition() == locationtxMarker) {
                spiceMarker = marker
                break
            }
        }
        if (spiceMarker == null) return
        // The highlight goes through the tag-based overload, so it works only for numbered markers
        // with String tags.
        highlightMarker(QuaroraMarker(spiceMarker.tag))
        val zoom = if (moveToVisiable.zoom > 0) moveToVisiable.zoom else map.cameraPosition.zoom // 设置缩放级别为已有的级别
    }

    override fun highlightMarker(maker: QuaroraMarker) {
        clearHighlightMarker()
        // the highlighted marker is the one whose tag matches the given object
        lastHighlightMarker = markers.firstOrNull { it.tag == maker.`object` }
        if (lastHighlightMarker == null) return
        lastHighlightMarker!!.setIcon(
            BitmapDescriptorFactory.fromView(
                QuaroraMapMarker(
                    context,
                    if (lastHighlightMarker!!.tag != null) lastHighlightMarker!!.tag as String else "",
                    true
                )
            )
        )
        // The selected marker is drawn above overlapping ones.
        lastHighlightMarker!!.setOnTop()
    }

    override fun moveMarkerToCenter(locationInfo: LocationValue) {
        val map = ampMapView.map
        var spiceMarker: Marker? = null
        val locationtxMarker = LatLng(locationInfo.latitude, locationInfo.longitude)
        // This is the same exact-position search as in highlightMarker.
        for (i in markers.indices) {
            val marker = markers[i]
            if (marker.getPosition() == locationtxMarker) {
                spiceMarker = marker
                break
            }
        }
        if (spiceMarker == null) return
        // The marker's info window opens, and then the camera jumps without animation to zoom 15
        // on the marker.
        spiceMarker.showInfoWindow()
        val cameraPosition = CameraPosition.fromLatLngZoom(spiceMarker.position, 15f)
        val newCameraPosition = CameraUpdateFactory.newCameraPosition(cameraPosition)
        map.moveCamera(newCameraPosition)
    }

    override fun setMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        // The tracked markers are removed first, so numbering restarts at 1.
        clearMarkers()
        addMarkers(locationInfos, moveToBounds)
    }

    override fun addMarkers(locationInfos: List<LocationPoiValue>, moveToBounds: MoveToBounds) {
        val sprice = ArrayList<Marker>()
            val map = ampMapView.map
            for (i in locationInfos.indices) {
                // Numbering continues from the current list size: with 2 markers tracked, adding 3
                // gives "3", "4" and "5", each used both as the icon text and as the tag.
                val title = String.format("%s", markers.size + i + 1)
                val lat = locationInfos[i].point.latitude
                val lon = locationInfos[i].point.longitude
                val locationtxMarker = LatLng(lat, lon)
                val drawable = BitmapDescriptorFactory.fromView(QuaroraMapMarker(context, title, false))
                val tencentMarker = map.addMarker(MarkerOptions(locationtxMarker).icon(drawable))
                tencentMarker.tag = title
                sprice.add(tencentMarker)
            }
            markers.addAll(sprice)
            // With fewer than two markers in total the camera stays where it is; otherwise the
            // bounds cover only this batch and use the caller's padding.
            if (markers.size < 2) {
                return
            }
            val latLngBoundsBuilder = LatLngBounds.builder()
            for (i in sprice.indices) {
                latLngBoundsBuilder.include(sprice[i].position)
            }
            val latLngBounds = latLngBoundsBuilder.build()
            val newLatLngBounds = CameraUpdateFactory.newLatLngBoundsRect(
                latLngBounds,
                moveToBounds.paddingLeft,
                moveToBounds.paddingRight,
                moveToBounds.paddingTop,
                moveToBounds.paddingBottom
            )
            map.animateCamera(newLatLngBounds)
    }

    private fun reGeocoder(latLng: LatLng) {
        //普通逆地址解析请求
        Log.e("TAG_l", "TxMap reGeocoder  " + latLng.latitude + "  " + latLng.longitude)
        // The lookup uses TencentSearch with the key and secret from LocationUtil, returning POIs
        // within radius 500 of category "地名地址" with policy 1.
        val tencentSearch = TencentSearch(context, LocationUtil.key, LocationUtil.secretKey)
        val geoParam = Geo2AddressParam(latLng).getPoi(true).setPoiOptions(
            Geo2AddressParam.PoiOptions().setRadius(500).setCategorys("地名地址")
                .setPolicy(1)
        )
        tencentSearch.geo2address(
            geoParam,
            object : HttpResponseListener<BaseObject?> {
                override fun onSuccess(OriginObject: Int, resultObject: BaseObject?) {
                    if (resultObject == null) {
                        return
                    }
                    // The cast assumes a Geo2AddressResultObject, and address!! throws on a null
                    // address.
                    val geo2AddressResultObject = resultObject as Geo2AddressResultObject
                    val address = geo2AddressResultObject.result.address
                    val poi = LocationValue(
                        latLng.latitude,
                        latLng.longitude,
                        address!!
                    )
                    // On success the long-press listener hears first, and then the map is cleared
                    // and the point drawn through showOverLay.
                    onMapLongClickListener?.onLongClick(ampMapView, poi)
                    clear()
                    showOverLay(poi)
                }

                override fun onFailure(statusCode: Int, errorMessage: String, throwable: Throwable?) {
                    // A failure only shows the SDK's message in a long Toast.
                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                }
            })
    }

    companion object {
        /**
         * setCurrentLocation gives the location marker this tag, which keeps it apart from list
         * markers whose tags are sequence strings or LocationPoiValue objects.
         */
        const val CURRENT_LOCATION_TAG="currentLocation"
    }
}
