/*
 * Shows itinerary data on a map with a tappable info card, two horizontal legend lists and toolbar
 * buttons, and forwards user actions to the operation and its vmDelegate. Data comes in through
 * refreshData, is kept as originData, and is drawn by refreshDataInner according to two mutable
 * lists of selected point keys and path keys. A legend tap inside this view, or a call to
 * updateFilter from outside, toggles one key in those lists and redraws from originData. Each
 * finished camera move reports its centre to the delegate and saves the camera to shared
 * preferences, which initView reads back to restore the last view.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnMapCameraChangeFinish
import com.ixrenix.apaas.lbs.listener.OnMapClickListener
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.lbs.map.MapViewService
import com.ixrenix.apaas.lbs.map.MoveToBounds
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

class ItineraryMapModeView @JvmOverloads constructor(
    context: Context, val operation: FormItineraryMap.MapViewOperation, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FormItineraryMap.SubViewOperation {

    /**
     * Every use goes through ?., so if the layout has no map view, map calls do nothing.
     */
    private var map: QuaroraMapView? = null
    /**
     * Last list passed to refreshData; used for redraws after a filter toggle and to find a
     * marker's pointKey by its external id. While it is null, toggles only change the selection
     * lists.
     */
    private var originData: List<FormItineraryMap.ViewPoint>? = null
    private lateinit var infoCardsLayout: FrameLayout

    // 工具栏
    private var modeSwitch: View? = null
    private var currentLbs: View? = null
    private var pointTypesList: RecyclerView? = null
    private var pathTypesList: RecyclerView? = null

    private var pointTypesAdapter: PointTypeAdapter? = null
    private var pathTypesAdapter: PointTypeAdapter? = null
    /**
     * Centre of the camera after the last finished move, not a GPS fix; search-here refuses to run
     * until it is set.
     */
    private var currentLocation: Pair<Double, Double>? = null

    /**
     * Marker tapped most recently; a tap on empty map clears it, and a tap on the info card reads
     * it.
     */
    private var currentMarker: QuaroraMarker? = null

    /**
     * Both selection lists are replaced in initView; their order decides the order in which
     * markers and paths are drawn.
     */
    private var pathKeySelected = mutableListOf<String>()
    private var pointKeySelected = mutableListOf<String>()

    private val spTitle = "quarora_itinerary_map"


    /**
     * Initializers run in declaration order, so this runs before the two maps below exist;
     * initView must not touch them directly, only from callbacks that fire later.
     */
    init {
        initView(context)
    }

    private val pointKeyMarkerMap = mutableMapOf<String, List<FormItineraryMap.ViewPoint>>()
    private val pathKeyMarkerMap = mutableMapOf<String, List<FormItineraryMap.ViewPoint>>()

    fun initView(context: Context): View {

        // Only Location-typed point types that start selected count; e.g. A (Location, selected),
        // B (Location, unselected), C (other type, selected) gives [A].
        this.pointKeySelected = operation.pointTypes
            .filter { it.pointType == FormItineraryMap.TypesOfPointer.Location.value }
            .filter { it.isSelected }.map { it.key }.toMutableList()
        this.pathKeySelected = operation.pathTypes
            .filter { it.isSelected }.map { it.key }.toMutableList()

        // Inflating with this as root attaches the layout to this FrameLayout and returns this, so
        // view and this are the same object.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_itinerary_map_mode, this)
        infoCardsLayout = view.findViewById(R.id.layout_info_card)
        val infoCard = view.findViewById<FormDynamicView>(R.id.layout_point_card)
        infoCardsLayout.visibility = View.GONE
        val searchHereLayout = view.findViewById<View>(R.id.layout_search_here)
        // 设置&初始化
        val vmDelegate = operation.vmDelegate
        // Search-here is kept only when a delegate exists, search-around is enabled and
        // isPathEnable() returns false; otherwise the button is hidden.
        if(vmDelegate != null && vmDelegate.isSearchAroundEnable() && vmDelegate.isPathEnable() == false) {
            // Clears the markers and hides the card before asking the delegate to search around
            // the camera centre.
            searchHereLayout.setOnClickListener {
                val currentLocation = this.currentLocation
                if (currentLocation != null) {
                    map?.clearMarkers()
                    infoCardsLayout.visibility = View.GONE
                    operation.vmDelegate?.searchAround(currentLocation)
                } else {
                    Toast.makeText(context, "请先定位", Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            searchHereLayout.visibility = GONE
        }

        // Toolbar icons are drawn as bitmaps in one dark colour, 18 or 20 units in size.
        findViewById<ImageView>(R.id.ic_switch_to_list).setImageBitmap(
            IconDataManager.getIcon(
                context, "list-f", ColorUtil.parseColor("#191919"), 18
            )
        )

        findViewById<ImageView>(R.id.ic_search_here).setImageBitmap(
            IconDataManager.getIcon(
                context, "look", ColorUtil.parseColor("#191919"), 18
            )
        )

        findViewById<ImageView>(R.id.ic_position).setImageBitmap(
            IconDataManager.getIcon(
                context, "locating", ColorUtil.parseColor("#191919"), 20
            )
        )

        // init Map View
        this.map = view.findViewById(R.id.map_of_map)
        this.map?.isAddress(true)
        // Restores the camera saved by saveLastCameraPosition, or the default from
        // getLastCameraPosition.
        val (preLat, preLon, preZoom) = getLastCameraPosition()
        this.map?.moveToLocation(LocationValue(preLat, preLon), preZoom)
        this.map?.showMyLocation()

        // Reports the tapped marker's external id and the pointKey of the matching entry in
        // originData, or "" when no entry matches.
        infoCardsLayout.setOnClickListener {
            currentMarker?.let {
                val locationPoi = (it.getObject() as LocationPoiValue)
                operation.vmDelegate?.cardClick(locationPoi.getExternalId(), originData?.firstOrNull { it.key == locationPoi.getExternalId() }?.pointKey?:"")
            }
        }

        // set Listener
        this.map?.setOnMapClickListener(object : OnMapClickListener {
            // A tap on empty map undoes a marker selection: it removes the highlight, hides the
            // card and forgets the marker.
            override fun onMapClick(address: LocationValue?) {
                map?.clearHighlightMarkerWithIcon()
                infoCardsLayout.visibility = View.GONE
                currentMarker = null
            }
        })

        this.map?.setOnMapCameraChangeListener(object : OnMapCameraChangeFinish {
            // Runs once a move ends; saves the centre, passes it to the delegate and stores the
            // camera, falling back to zoom 15 when the map is gone.
            override fun onMapCameraChangeFinish(lat: Double, lon: Double) {
                // 移动结束后的位置
                currentLocation = Pair(lat, lon)
                currentLocation?.let {
                    operation.vmDelegate?.updateCurrentLocation(it)
                }
                saveLastCameraPosition(lat.toString(), lon.toString(), (map?.getCurrentZoom() ?: 15F).toString())
            }

            override fun onCameraChange(lat: Double, lon: Double) {}
        })

        this.map?.setOnMarkerClickListener(object : OnMarkerClickListener {
            // Highlights the marker and looks up its ViewPoint by external id. The card is shown
            // and filled only when the info card is enabled and the point is found with type 0.
            // pointClick is sent in every case, and returning true marks the tap as handled.
            override fun onMarkerClick(marker: QuaroraMarker): Boolean {
                currentMarker = marker
                val locationPoi = (marker.getObject() as LocationPoiValue)
                map?.highlightMarkerWithIcon(marker)
                val viePoint = originData?.firstOrNull { it.key == locationPoi.getExternalId() }
                if (operation.vmDelegate?.isInfoCardEnable() ?: true == false || viePoint == null || viePoint.type != 0) {
                    infoCardsLayout.visibility = View.GONE
                } else {
                    infoCardsLayout.visibility = View.VISIBLE
                    operation.vmDelegate?.bindCardContent(locationPoi.getExternalId(), viePoint.pointKey, infoCard)
                    infoCard.layout.setListResueMode()
                    infoCard.layout.markChildNodesDirty()
                }
                operation.vmDelegate?.pointClick(locationPoi.getExternalId(), originData?.firstOrNull { it.key == locationPoi.getExternalId() }?.pointKey ?: "")
                return true
            }
        })

        // 定位按钮
        currentLbs = view.findViewById<View>(R.id.layout_current_lbs)
        currentLbs?.setOnClickListener {
            moveToCurrent()
        }

        // 详情列表切换
        modeSwitch = view.findViewById<View>(R.id.layout_switch_to_list)
        modeSwitch?.setOnClickListener {
            operation.switchView(FormItineraryMap.ViewSwitchType.List)
        }

        // With list mode off, the switch button is hidden and the locate button gets a 16dp bottom
        // margin.
        if (operation.vmDelegate?.isListModeEnable() == false) {
            modeSwitch?.visibility = View.GONE
            (currentLbs!!.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = DisplayUtil.dp2px(16F)
        }

        // 当前位置
        currentLbs = view.findViewById<View>(R.id.layout_current_lbs)
        currentLbs?.setOnClickListener {
            moveToCurrent()
        }

        // type point list
        pointTypesList = view.findViewById<RecyclerView>(R.id.list_type_points)
        // type path list
        pathTypesList = view.findViewById<RecyclerView>(R.id.list_type_path)
        // 设置RecyclerView为水平滚动
        pointTypesList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pathTypesList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // 创建适配器
        val typeCanToggle = operation.vmDelegate?.isLegendToggleEnable() ?: true
        // The first lambda rebuilds the item list from operation.pointTypes each time it runs, so
        // the adapter sees later changes there. The second updates this view's selection and
        // redraws, then tells the operation that the toggle came from the Map view.
        pointTypesAdapter = PointTypeAdapter({
            operation.pointTypes.filter { it.pointType == FormItineraryMap.TypesOfPointer.Location.value }
        }, { key, type ->
            updateFilterInner(key, type)
            operation.updateFilter(fromType = FormItineraryMap.ViewSwitchType.Map, key, type) // 调用外部逻辑控制更新
            return@PointTypeAdapter false
        }, itemClickable = typeCanToggle)

        // Same wiring for paths, without filtering path types by kind.
        pathTypesAdapter = PointTypeAdapter({
            operation.pathTypes
        }, { key, type ->
            updateFilterInner(key, type)
            operation.updateFilter(fromType = FormItineraryMap.ViewSwitchType.Map, key, type) // 调用外部逻辑控制更新
            return@PointTypeAdapter false
        }, itemClickable = operation.vmDelegate?.isLegendToggleEnable() ?: true)

        // 设置适配器
        pointTypesList?.adapter = pointTypesAdapter
        pathTypesList?.adapter = pathTypesAdapter

        return view
    }

    /**
     * The card is hidden first because the marker it describes may not be drawn again. The
     * selection is toggled, and the map is redrawn only once data has arrived.
     */
    private fun updateFilterInner(key:String, type:Int) {
        this.infoCardsLayout.visibility = View.GONE
        updateKeySelected(key, type)
        // 刷新
        if (originData != null) {
            this.refreshDataInner(originData!!)
        }
    }

    /**
     * Entry point when the toggle comes from outside this view. Both legends are notified
     * before the shared toggle logic runs.
     */
    fun updateFilter(key: String, type: Int) {
        // Both legends rebind from the operation's type lists before the shared toggle runs.
        pointTypesAdapter?.notifyDataSetChanged()
        pathTypesAdapter?.notifyDataSetChanged()
        updateFilterInner(key, type)
    }


    fun getMap() = map


    /**
     * Asks for one location fix and moves the camera there, keeping the current zoom.
     */
    private fun moveToCurrent() {
        QuaroraLBSService.doLocation(context, LbsOption().setScene("地图")) { locationValue ->
            // 在地图上移动
            map?.moveToLocation(locationValue)
        }
    }


    /**
     * Rebuilds the whole map from data. Standalone points are drawn for each selected point key.
     * Each selected path key gets its own markers and a polyline, both filtered by the selected
     * point keys through ItineraryMapUtil. A single MoveToBounds is shared by every
     * addMarkersWithIcon call in one redraw.
     */
    private fun refreshDataInner(data: List<FormItineraryMap.ViewPoint>) {
        pointKeyMarkerMap.clear()
        pathKeyMarkerMap.clear()

        val moveToBounds = MoveToBounds()
        // Standalone points have a blank pathKey and are not path points; path members are drawn
        // only through the path loop below.
        val points = data.filter { it.pathKey.isNullOrBlank() && it.isPathPoint == false }
        this.map?.clearMarkers()
        this.map?.clearPolylines()
        // 点
        this.pointKeySelected.forEach { key ->
            val keyPoints = points.filter { it.pointKey == key }
            // The key is cached even when it has no points, so the map has one entry per selected
            // key.
            this.pointKeyMarkerMap[key] = keyPoints
            // 添加到地图
            val toPoiValue = keyPoints.mapNotNull { p ->
                convertToPoi(p)
            }
            if (toPoiValue.isNotEmpty()) {
                this.map?.addMarkersWithIcon(toPoiValue, moveToBounds)
            }
        }

        // 线
        this.pathKeySelected.forEach { pathKey ->
            val keyPath = operation.pathTypes.firstOrNull { it.key == pathKey } as FormItineraryMap.PathTypeData
            val keyMarkers = ItineraryMapUtil.markerPointsOfPath(data, pathKey, pointKeySelected)
            this.pathKeyMarkerMap[pathKey] = keyMarkers
            val pathMarkerPoisValue = keyMarkers.mapNotNull { p ->
                convertToPoi(p)
            }
            // polyline
            val polylineKeyPath = ItineraryMapUtil.polylinePointsOfPath(data, pathKey, pointKeySelected)
            val polyline = polylineKeyPath.mapNotNull { pathMarkers -> convertToPoi(pathMarkers) }

            // With identifyStartAndEnd, one marker is only a head; with three markers the first is
            // head, the middle has no mark and the last is tail.
            if (pathMarkerPoisValue.size == 1 && keyPath.identifyStartAndEnd) {
                pathMarkerPoisValue.first().setIsPathHeadOrTail(LocationPoiValue.PathNodeType.Head.value)
            }
            if (pathMarkerPoisValue.size > 1 && keyPath.identifyStartAndEnd) {
                pathMarkerPoisValue.first().setIsPathHeadOrTail(LocationPoiValue.PathNodeType.Head.value)
                pathMarkerPoisValue.last().setIsPathHeadOrTail(LocationPoiValue.PathNodeType.Tail.value)
            }
            // Sequence numbers come from the marker's index after points without valid coordinates
            // are dropped, so they count only visible markers.
            pathMarkerPoisValue.forEachIndexed { index, marker ->
                marker.setSeqNum(ItineraryMapUtil.seqNumOf(index, keyPath.enableSeqNum))
            }
            // markers
            if (pathMarkerPoisValue.isNotEmpty()) {
                this.map?.addMarkersWithIcon(pathMarkerPoisValue, moveToBounds)
            }
            if (polyline.isNotEmpty()) {
                // Drawn with the path type's dashed flag and colour; the polyline is built
                // separately from the markers and may hold different points.
                this.map?.addPolyline(polyline, keyPath.dashed, keyPath.color)
            }
        }
    }

    /**
     * Entry point for new data; the data is kept so later filter toggles can redraw without
     * calling back.
     */
    override fun refreshData(data: List<FormItineraryMap.ViewPoint>) {
        this.map?.clearMarkers()
        this.infoCardsLayout.visibility = View.GONE
        this.originData = data
        this.refreshDataInner(data)
    }

    private fun convertToPoi(data: FormItineraryMap.ViewPoint): LocationPoiValue? {
        // Any negative latitude or longitude is treated as absent; e.g. (-1.0, 30.0) returns null,
        // and callers drop it through mapNotNull.
        if (data.latitude < 0 || data.longitude < 0) {
            return null
        }
        val locationValue = LocationPoiValue()
        locationValue.setPoint(LocationValue(data.latitude, data.longitude))
        // The ViewPoint key becomes the external id; marker and card taps use it to find the point
        // again in originData.
        locationValue.setExternalId(data.key)
        locationValue.setTitle(data.name)
        locationValue.setTypeCode(data.icon)
        locationValue.setTypeText(data.iconText)
        locationValue.setTypeColor(data.color)
        locationValue.setDisplayIcon(data.showIconInMap)
        locationValue.setRange(LocationUtil.SEARCH_RADIUS)
        locationValue.setShowTitle(data.showTitle)
        return locationValue
    }


    /**
     * Toggles membership; a type that matches neither Point nor Path is ignored. E.g. points [A,
     * B]: toggling A gives [B], and toggling it again gives [B, A], so A is now drawn last.
     */
    private fun updateKeySelected(key:String, type:Int) {
        if (type == FormItineraryMap.TypesOfType.Point.value) {
            if (this.pointKeySelected.contains(key)) {
                this.pointKeySelected.remove(key)
            } else {
                this.pointKeySelected.add(key)
            }
        } else if (type == FormItineraryMap.TypesOfType.Path.value) {
            if (this.pathKeySelected.contains(key)) {
                this.pathKeySelected.remove(key)
            } else {
                this.pathKeySelected.add(key)
            }
        }
    }


    /**
     * Stored as three strings under spTitle and parsed back by getLastCameraPosition.
     */
    private fun saveLastCameraPosition(lat:String, lon:String, zoom:String) {
        SPUtils.putString(context,spTitle, "lat",lat)
        SPUtils.putString(context,spTitle, "lon",lon)
        SPUtils.putString(context,spTitle, "zoom",zoom)
    }

    // (lat, lon, zoom)
    private fun getLastCameraPosition(): Triple<Double, Double, Float> {
        val lat = SPUtils.getString(context, spTitle,"lat", "")
        val lon = SPUtils.getString(context, spTitle, "lon", "")
        val zoom = SPUtils.getString(context, spTitle, "zoom", "")
        // If any of the three values is missing, a fixed position at zoom 15 is used instead.
        if ("" == lat || "" == lon || "" == zoom) return Triple(23.129112, 113.264385, 15F)
        return Triple(lat.toDouble(), lon.toDouble(), zoom.toFloat())
    }
}
