/*
 * Lets the user look up a store by name on a map and a paged list, then confirm a choice through
 * StoreInputPickerChannel. Typed text, the keyboard's Done action and the first data load all lead
 * to searchName, which asks the channel for page 1 near the last known location and replaces both
 * the list rows and the map markers; onLoadMore appends later pages to both. Picking a list row or
 * a store marker sets currentSelectPoi, highlights the matching marker and row, and writes the
 * store name into the edit box without starting a new search. storeInfos is filled in the same
 * order as the list rows, so a row position and a storeInfos index point at the same store.
 * rightButtonClick confirms before calling finish, which cancels any running search and hands null
 * to the channel in place of this activity.
 */
package com.ixrenix.apaas.widget.view.storeinput

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.model.LatLng
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.lbs.listener.OnMarkerClickListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.QuaroraMarker
import com.ixrenix.apaas.lbs.map.MoveToVisible
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.lbs.map.addMarkers
import com.ixrenix.apaas.lbs.map.highlightMarker
import com.ixrenix.apaas.lbs.map.setMarkers
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.activity.BasicActivity
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.view.FormListView

/**
 * Implements the text, editor, list, load-more, marker and location callbacks itself, so every
 * event reaches this one instance and works on the same selection and result fields.
 */
class StoreInputPickerActivity :
    BasicActivity(),
    TextWatcher,
    FormListView.FormListViewDelegate<StoreInfo>,
    FormListView.OnLoadMoreListener,
    TextView.OnEditorActionListener,
    OnMarkerClickListener,
    StoreInputPickerCallback.ListenLocationChangedCallback {

    // region properties
    private var navBar: NavigationBar? = null

    /** 编辑框 */
    private var editText: EditText? = null

    /** 重新定位按钮 */
    private var relocationBtn: ViewGroup? = null

    /** 商铺列表 */
    private var storeListView: FormListView<StoreInfo>? = null

    /** 占位 */
    private var arrayPlaceholderView: ArrayPlaceholderView? = null

    /** 地图 */
    private var ampMapView: QuaroraMapView? = null

    /** 最新查询的结果 */
    private var currentQueryResult: QueryResult? = null

    /** 地图定位位置 */
    private var currentLocation: LocationValue? = null

    /** 高亮选中的 POI */
    private var currentSelectPoi: StoreInfo? = null

    /** 列表数据 */
    private val storeInfos = mutableListOf<StoreInfo>()
    // endregion

    // region init life cylce
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_input_map)
        navBar = findViewById(R.id.navbar)
        navBar?.setLeftButton(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                leftButtonClick()
            }
        })
        navBar?.setRightButton(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                rightButtonClick()
            }
        })
        navBar?.setRightButton("确定")
        editText = findViewById(R.id.edittext)
        // Input is capped at 100 characters, so the longest possible query is 100 characters.
        editText?.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100)))
        editText?.setOnEditorActionListener(this)
        editText?.addTextChangedListener(this)
        editText?.requestFocus()
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        methodManager.showSoftInput(editText, 1)
        relocationBtn = findViewById(R.id.relocation_btn)
        relocationBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                StoreInputPickerChannel.refreshLocation()
            }
        })
        arrayPlaceholderView = findViewById(R.id.storelist_placeholder)
        // The loading placeholder stays on screen and the list stays hidden until the first search
        // result arrives and searchName swaps their visibility.
        arrayPlaceholderView!!.placeholderType = PlaceholderType.Loading
        arrayPlaceholderView!!.setVisibility(View.VISIBLE)
        storeListView = findViewById(R.id.storelist)
        storeListView!!.setDelegate(this)
        storeListView!!.setOnLoadMoreListener(this)
        // Load-more stays off until a result proves there may be more pages.
        storeListView!!.setLoadingMoreEnabled(false)
        storeListView!!.setVisibility(View.GONE)
        ampMapView = findViewById(R.id.mapview)
        ampMapView?.setOnMarkerClickListener(this)
        // From here on, location updates arrive in locationChanged and set the origin used by the
        // next search.
        StoreInputPickerChannel.listenLocationChanged(this)
    }

    override fun onResume() {
        super.onResume()
        ampMapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        ampMapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        ampMapView?.onDestroy()
    }

    override fun onLowMemory() {
        ampMapView?.onLowMemory()
    }

    override fun finish() {
        super.finish()
        // These calls run after super.finish(), so both the Back button and the confirm button
        // leave the channel with no search and no listener tied to this activity.
        StoreInputPickerChannel.cancelSearch()
        StoreInputPickerChannel.listenLocationChanged(null)
        StoreInputPickerChannel.subscribe(null)
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(editText?.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
    }
    // endregion

    // region click news
    private fun leftButtonClick() {
        finish()
    }

    private fun rightButtonClick() {
        // The query result, the raw text and the selected store are passed as they are at this
        // moment; any of them may be null, for example when the user confirms typed text without
        // picking a store.
        StoreInputPickerChannel.confirm(currentQueryResult, editText?.getText()?.toString(), currentSelectPoi)
        finish()
    }
    // endregion

    // region event handles
    private fun searchName(name: String) {
        // Clears the old selection first, because the list and markers it pointed at are about to
        // be replaced.
        if (currentSelectPoi != null) {
            currentSelectPoi = null
            storeListView?.setSelectStatus(-1)
            ampMapView?.clearHighlightMarker()
        }
        // Always asks for page 1; with no location yet it searches around the zero coordinates.
        StoreInputPickerChannel.search(name, (currentLocation ?: LocationValue(0.0, 0.0, "")), 1) { isCanceled, result ->
            if (isFinishing() || isDestroyed())
                return@search
            if (isCanceled)
                return@search
            currentQueryResult = result
            storeInfos.clear()
            storeInfos.addAll(result.list)
            // A full first page of 20 or more results turns on load-more; for example, 12 results
            // leave it off and 20 turn it on.
            if (storeInfos.size < 20)
                storeListView?.setLoadingMoreEnabled(false);
            else
                storeListView?.setLoadingMoreEnabled(true);
            storeListView?.refresh(FormViewData(storeInfos))
            if (storeInfos.isEmpty()) {
                storeListView?.setVisibility(View.GONE)
                arrayPlaceholderView?.setVisibility(View.VISIBLE)
                arrayPlaceholderView?.placeholderType = PlaceholderType.Empty
            } else {
                storeListView?.setVisibility(View.VISIBLE)
                arrayPlaceholderView?.setVisibility(View.GONE)
            }
            ampMapView?.let {
                // setMarkers replaces all store markers, while onLoadMore uses addMarkers to keep
                // the earlier pages on the map.
                it.setMarkers(result.list.map {
                    LocationPoiValue().apply {
                        title = it.name
                        point = LocationValue(it.latitude, it.longitude, it.address)
                    }
                })
            }
        }
    }
    // endregion

    // region overrides
    override fun onResumeLoadData(isFirst: Boolean) {
        // Restores state only on the first load, so returning to the screen later does not reset
        // the list or the selection.
        if (isFirst == false)
            return
        val inputText = getIntent().getStringExtra(IntentKey.inputText)
        if (!inputText.isNullOrEmpty()) {
            // The listener is taken off while the text is restored, otherwise setText would start
            // a search that replaces the cached list.
            editText?.removeTextChangedListener(this)
            editText?.setText(inputText)
            editText?.setSelection(inputText.length)
            editText?.addTextChangedListener(this)
            currentLocation = StoreInputPickerChannel.getCurrentLocation() ?: LocationValue(0.0, 0.0, "")
            ampMapView?.setCurrentLocation(currentLocation!!, true)
            val cacheQueryList = StoreInputPickerChannel.getCacheQueryList()?.toMutableList() ?: mutableListOf()
            val cacheConfirmInfo = StoreInputPickerChannel.getCacheConfirmInfo()
            if (cacheConfirmInfo?.first != null) {
                currentQueryResult = cacheConfirmInfo.first
                // Rebuilds the cached result with the restored input text as its store name,
                // keeping its location, page index and map, so onLoadMore continues from the
                // cached page and fillItemData highlights the current text.
                currentQueryResult = QueryResult(inputText, currentQueryResult!!.location, currentQueryResult!!.pageIndex, currentQueryResult!!.map)
            }
            if (cacheConfirmInfo?.third != null) {
                currentSelectPoi = cacheConfirmInfo.third
                // The current-location marker stays on the device's position set above; the
                // confirmed store is highlighted below.
                // A confirmed store missing from the cached list is appended, so it always gets a
                // row and a marker that can be highlighted.
                if (cacheQueryList.any { it.id == currentSelectPoi!!.id } == false)
                    cacheQueryList += currentSelectPoi!!
            }
            if (cacheQueryList.isEmpty() == false) {
                storeInfos.addAll(cacheQueryList)
                // append is used on a list that is still empty here, so list rows and storeInfos
                // stay in the same order.
                storeListView?.append(FormViewData(cacheQueryList))
                ampMapView?.let { it.addMarkers(cacheQueryList.map { LocationPoiValue().apply { title = it.name; point = LocationValue(it.latitude, it.longitude, it.address) } }) }
            }
            if (currentSelectPoi != null) {
                ampMapView?.let { it.highlightMarker(LocationValue(currentSelectPoi!!.latitude, currentSelectPoi!!.longitude, currentSelectPoi!!.address)) }
                // The row is found by equal coordinates, not by id, so the first store at the same
                // position as the selection is the one marked.
                val index = storeInfos.indexOfFirst { LatLng(it.latitude, it.longitude) == LatLng(currentSelectPoi!!.latitude, currentSelectPoi!!.longitude) }
                if (index != -1) {
                    storeListView?.setSelectStatus(index)
                    // 滑动到指定位置，第二个参数用于偏移多长的一段距离
                    val manager = storeListView?.getLayoutManager() as LinearLayoutManager
                    manager.scrollToPositionWithOffset(index, 0)
                }
            }
            if (storeInfos.isEmpty()) {
                storeListView?.setVisibility(View.GONE)
                arrayPlaceholderView?.setVisibility(View.VISIBLE)
                arrayPlaceholderView?.placeholderType = PlaceholderType.Empty
            } else {
                storeListView?.setVisibility(View.VISIBLE)
                arrayPlaceholderView?.setVisibility(View.GONE)
            }
            // A search runs only when nothing was restored from the cache.
            if (storeInfos.isEmpty())
                searchName(inputText)
        } else {
            currentLocation = StoreInputPickerChannel.getCurrentLocation() ?: LocationValue(0.0, 0.0, "")
            ampMapView?.setCurrentLocation(currentLocation!!, true)
            // With no text from the intent, an empty-name search fills the first list around the
            // current location.
            searchName("")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Skips the search when the box is not focused, which is the state onItemClickEvent leaves
        // it in before it writes the picked store's name.
        if (editText != null && editText!!.isFocused == false)
            return
        val text = s?.toString() ?: ""
        searchName(text)
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Every action is consumed, but only Done starts a search; other actions do nothing.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return true
        }
        val text = editText?.getText()?.toString() ?: ""
        searchName(text)
        return true
    }

    override fun locationChanged(locationInfo: LocationValue?) {
        // A null location is ignored and the previous origin is kept; a new location moves the map
        // but does not search again.
        if (locationInfo == null)
            return
        currentLocation = locationInfo
        ampMapView?.setCurrentLocation(locationInfo, true)
    }
    // endregion

    // region FormListView.FormListViewDelegate<StoreInfo>
    override fun fillItemView(containerView: LinearLayout) {
        LayoutInflater.from(containerView.context).inflate(R.layout.item_store_address, containerView)
    }

    override fun onItemClickEvent(data: StoreInfo, position: Int) {
        // Focus is cleared before setText, so onTextChanged returns early and the picked name does
        // not start a new search.
        editText?.clearFocus()
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        methodManager.hideSoftInputFromWindow(editText?.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        editText?.setText(data.name)
        currentSelectPoi = data
        // Passes the store name with the location so the highlighted marker carries it, and moves
        // the map so that marker is visible.
        ampMapView?.highlightMarker(LocationValue(data.latitude, data.longitude, data.address).apply { this.poiname = data.name }, MoveToVisible(0.0f))
        storeListView?.setSelectStatus(position)
    }

    override fun updateIsCheck(data: StoreInfo, position: Int): Boolean {
        return false
    }

    override fun renderItemView(containerView: LinearLayout, position: Int) {
    }

    override fun fillItemData(convertView: View, containerView: LinearLayout, itemData: StoreInfo, position: Int) {
        val indexText = containerView.findViewById<TextView>(R.id.item_store_address_index)
        val titleText = containerView.findViewById<TextView>(R.id.item_store_address_title)
        val detailText = containerView.findViewById<TextView>(R.id.item_store_address_detail)
        // Rows are numbered from 1, so position 0 shows "1.".
        indexText.text = "${position + 1}."
        val storeName = itemData.name
        // The query text comes from the latest result, else from the intent, so after a restore it
        // matches what the user saw.
        val findText = currentQueryResult?.storeName ?: getIntent().getStringExtra(IntentKey.inputText) ?: ""
        // Each occurrence of the query in the name is wrapped in a font tag; for example, the name
        // "Tea House" with the query "Tea" becomes "<font ...>Tea</font> House" before
        // Html.fromHtml draws it.
        val fillName = storeName.replace(findText, "<font color=\"#36AE73\">$findText</font>")
        titleText.text = Html.fromHtml(fillName)
        detailText.text = "${itemData.beatifulDistance} | ${itemData.address}"
    }
    // endregion

    // region FormListView.OnLoadMoreListener
    override fun onLoadMore() {
        // Each early return still calls loadMoreComplete, so the list's load-more spinner is
        // always stopped.
        if (currentQueryResult == null) {
            storeListView?.loadMoreComplete()
            return
        }
        if (currentQueryResult!!.total == 0) {
            storeListView?.loadMoreComplete()
            return
        }
        // Stops when the list already holds as many stores as the result total.
        if (currentQueryResult!!.total == storeInfos.size) {
            storeListView?.loadMoreComplete()
            return
        }
        // Asks for the page after the last one received, using the same name and origin as that
        // result.
        StoreInputPickerChannel.search(currentQueryResult!!.storeName, currentQueryResult!!.location, currentQueryResult!!.pageIndex + 1) { isCanceled, result ->
            if (isFinishing() || isDestroyed())
                return@search
            if (isCanceled) {
                storeListView?.loadMoreComplete()
                return@search
            }
            currentQueryResult = result
            storeInfos.addAll(result.list)
            storeListView?.loadMoreComplete()
            storeListView?.append(FormViewData(result.list))
            // Loading continues only while fewer than the total and fewer than 500 stores are
            // shown; for example, with a total of 45 and pages of 20, 40 rows keep it on and 45
            // rows turn it off.
            if (storeInfos.size < result.total && storeInfos.size < 500) {
                storeListView?.setLoadingMoreEnabled(true);
            } else {
                storeListView?.setLoadingMoreEnabled(false);
            }
            ampMapView?.let {
                it.addMarkers(result.list.map {
                    LocationPoiValue().apply {
                        title = it.name
                        point = LocationValue(it.latitude, it.longitude, it.address)
                    }
                })
            }
        }
    }
    // endregion

    // region OnMarkerClickListener
    override fun onMarkerClick(marker: QuaroraMarker): Boolean {
        // The marker tagged "currentLocation" is left unhandled, so a tap on it selects no store.
        if (marker.`object` == "currentLocation")
            return false
        // Markers carry no store index, so the store is found by matching the marker's coordinates
        // against storeInfos; a marker with no match is left unhandled.
        val index = storeInfos.indexOfFirst { marker.isEqual(it.latitude, it.longitude) }
        if (index == -1)
            return false
        ampMapView?.highlightMarker(marker)
        currentSelectPoi = storeInfos[index]
        editText?.clearFocus()
        val methodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        methodManager.hideSoftInputFromWindow(editText?.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        // Here the listener is removed instead of clearing focus alone, so writing the store name
        // cannot start a search that would replace the list being selected.
        editText?.removeTextChangedListener(this)
        editText?.setText(storeInfos[index].name)
        editText?.addTextChangedListener(this)
        storeListView?.setSelectStatus(index)
        // 滑动到指定位置，第二个参数用于偏移多长的一段距离
        val manager = storeListView?.getLayoutManager() as LinearLayoutManager
        manager.scrollToPositionWithOffset(index, 0)
        return true
    }
    // endregion

    // region struct
    object IntentKey {
        /**
         * The intent extra that carries the text to restore in onResumeLoadData and to highlight
         * in fillItemData when no result exists yet.
         */
        const val inputText = "inputTextKey"
    }
    // endregion
}
