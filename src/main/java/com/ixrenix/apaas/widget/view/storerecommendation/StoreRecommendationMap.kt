/*
 * Builds a screen with a map, a centre-address label and a pull-to-refresh store list, all driven
 * through a StoreRecommendationMapCallback. Assigning the callback registers a search-status
 * listener. That listener shows a progress dialog while searching. On a finished result it
 * recentres the map, refills storeInfos and the list, and redraws one marker per store. Marker
 * taps map back to list rows by matching coordinates. When the context is a LifecycleOwner, its
 * resume, pause and destroy events are forwarded to the map view.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.lbs.map.addMarkers
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.view.FormListView
import java.lang.ref.WeakReference

class StoreRecommendationMap : LinearLayout, FormListView.FormListViewDelegate<StoreInfo>,
    FormListView.OnPullRefreshListener, LifecycleObserver, OnMarkerClickListener {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }

    /**
     * Every assignment registers a fresh listener through the new callback. A null callback
     * registers nothing here.
     */
    var callback: StoreRecommendationMapCallback? = null
        set(value) {
            field = value
            listenSearchStatus()
        }

    private lateinit var addressPositionTv: TextView
    private lateinit var ampMapView: QuaroraMapView
    private lateinit var relocationBtn: View
    private lateinit var storeListPlaceholder : ArrayPlaceholderView
    private lateinit var storeListView: FormListView<StoreInfo>
    /**
     * Holds the stores in the same order as the list rows, so an index found here by onMarkerClick
     * can be used directly as a list position.
     */
    private val storeInfos = mutableListOf<StoreInfo>()

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_store_recommendtion_map, this)
        addressPositionTv = findViewById(R.id.address_position_now)
        ampMapView = findViewById(R.id.mapview)
        ampMapView.setOnMarkerClickListener(this)
        storeListPlaceholder = findViewById(R.id.storelist_placeholder)
        // The placeholder starts visible and the list hidden until a search returns at least one
        // store.
        storeListPlaceholder.placeholderType = PlaceholderType.Empty
        storeListPlaceholder.visibility = View.VISIBLE
        storeListView = findViewById(R.id.storelist)
        storeListView.setPullRefreshEnabled(true)
        storeListView.setOnPullRefreshListener(this)
        storeListView.setDelegate(this)
        storeListView.visibility = View.GONE
        relocationBtn = findViewById(R.id.relocation_btn)
        relocationBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                callback?.search()
            }
        })
        // Without a LifecycleOwner context, the map view never receives the onResume, onPause or
        // onDestroy calls below.
        val ctx = context
        if (ctx is LifecycleOwner) {
            ctx.lifecycle.addObserver(this)
        }
    }


    private fun listenSearchStatus() {
        val cb = callback
        if (cb == null) {
            return
        }
        // Any status other than SEARCHING first closes the progress dialog. The UI is then updated
        // only when the result is not marked complete, data is present and the activity is still
        // alive.
        cb.listenSearchStatus(fun (status: SearchStatus, isCompletely: Boolean, data: RespData?, e: Exception?) {
            when(status) {
                SearchStatus.SEARCHING -> {
                    ProgressDialog.Continue.open(context as Activity,"请稍候……")
                }
                else -> {
                    ProgressDialog.Continue.close()
                    val ctx = context as? Activity ?: return
                    if (isCompletely) {
                        return
                    }
                    if (data == null) {
                        return
                    }
                    if (ctx.isFinishing || ctx.isDestroyed) {
                        return
                    }
                    // The location check comes before the error check, so a result with both
                    // problems shows the location failure message.
                    val locationValue = data.locationValue
                    if (locationValue == null) {
                        TipDialog.showError(ctx, "定位失败")
                        return
                    }
                    if (e != null) {
                        TipDialog.showError(ctx, "终端推荐搜索失败")
                        return
                    }
                    ampMapView.setCurrentLocation(locationValue, true)
                    addressPositionTv.text = "中心位置:${locationValue.address}${locationValue.poiname}"
                    val list = data.list
                    // The list is cleared before the new results are added, so each result
                    // replaces the previous one instead of appending to it.
                    storeInfos.clear()
                    storeInfos.addAll(list)
                    storeListView.refresh(FormViewData(storeInfos))
                    // Old markers are cleared first so that only the current result's stores
                    // appear on the map.
                    ampMapView.clearMarkers()
                    ampMapView.addMarkers(ArrayList<LocationPoiValue>(list.count()).apply {
                        list.forEach {
                            val temp = LocationPoiValue()
                            temp.title = it.name
                            // A store whose location cannot be parsed gets a marker at 0.0, 0.0.
                            temp.point = LocationValue(it.latitude, it.longitude, it.address)
                            add(temp)
                        }
                    })
                    storeListView.visibility = if (storeInfos.isEmpty()) View.GONE else View.VISIBLE
                    storeListPlaceholder.visibility = if (storeInfos.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun fillItemView(containerView: LinearLayout) {
        LayoutInflater.from(containerView.context).inflate(R.layout.item_store_recommendation_address, containerView)
    }

    override fun onItemClickEvent(data: StoreInfo, position: Int) {
        callback?.selectItem(data)
    }

    override fun renderItemView(containerView: LinearLayout, position: Int) {
    }

    override fun updateIsCheck(data: StoreInfo, position: Int): Boolean {
        return false
    }

    override fun fillItemData(
        convertView: View,
        containerView: LinearLayout,
        itemData: StoreInfo,
        position: Int
    ) {
        val index = containerView.findViewById<TextView>(R.id.item_store_address_index)
        val title = containerView.findViewById<TextView>(R.id.item_store_address_title)
        val detail = containerView.findViewById<TextView>(R.id.item_store_address_detail)
        val path = containerView.findViewById<ViewGroup>(R.id.item_store_path)
        // Rows are numbered from one: position 0 shows "1.".
        index.text = "${position + 1}."
        title.text = itemData.name
        // Renders, for example, "850m | " followed by the address.
        detail.text = "${itemData.beatifulDistance} | ${itemData.address}"
        // Tapping the path area opens the navigation-app chooser instead of selecting the store.
        path.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                navigateToMapApp(itemData)
            }
        })
    }

    /**
     * Pull-to-refresh ends at once; new data arrives later through the search-status listener.
     */
    override fun onRefresh() {
        callback?.search()
        storeListView.refreshComplete()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        ampMapView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        ampMapView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        ampMapView.onDestroy()
        // The shared NavigationRouter instance is released when the host is destroyed.
        NavigationRouter.getInstance().release()
        val ctx = context
        if (ctx is LifecycleOwner) {
            ctx.lifecycle.removeObserver(this)
        }
    }

    private fun navigateToMapApp(storeInfo: StoreInfo) {
        val mapTitleWithPackageName = NavigationRouter.getInstance().getMapTitleWithPackageName(context)
        // Coordinates are passed as their Double text, so an unparsed location is sent as "0.0".
        NavigationRouter.getInstance().showNavigationDialog(
            WeakReference<Context>(context),
            translate("选择导航"),
            mapTitleWithPackageName,
            storeInfo.latitude.toString(),
            storeInfo.longitude.toString(),
            storeInfo.address
        )
    }

    /**
     * Returns true only when the marker matches a store. The marker tagged "currentLocation" and
     * unmatched markers return false.
     */
    override fun onMarkerClick(p0: QuaroraMarker): Boolean {
        if (p0.`object` == "currentLocation") {
            return false
        }
        // When several stores share the same coordinates, the first one in the list is selected.
        val index = storeInfos.indexOfFirst { p0.isEqual(it.latitude, it.longitude) }
        if (index == -1) {
            return false
        }
        ampMapView.highlightMarker(p0)
        storeListView.setSelectStatus(index)
        val manager = storeListView.layoutManager as LinearLayoutManager
        // An offset of 0 scrolls the selected row to the top of the list.
        manager.scrollToPositionWithOffset(index, 0)
        return true
    }
}
