/*
 * Shows a full-width dropdown under an input view that lists stores returned by
 * StoreInputPickerChannel.search and pages through them as the user scrolls. show(text, anchor)
 * opens the popup and runs page 1, whose result replaces storeInfos and currentQueryResult;
 * onLoadMore then takes the keyword, location and pageIndex from currentQueryResult to fetch and
 * append the next page. The popup starts with a loading placeholder and switches to the list, or
 * to an empty placeholder, once results arrive. Selecting an item confirms it through the channel
 * and closes the popup, and every dismissal cancels the search, drops the channel subscription and
 * notifies the PopupWindowCallback.
 */
package com.ixrenix.apaas.widget.view.storeinput

import android.app.Activity
import android.content.Context
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormListView

import java.lang.ref.WeakReference

class StorePopupWindow(context: Context, callback: PopupWindowCallback) : FormListView.FormListViewDelegate<StoreInfo>, FormListView.OnLoadMoreListener {
    private val storeListView: FormListView<StoreInfo>
    private val arrayPlaceholderView: ArrayPlaceholderView
    private val popupWindow: PopupWindow
    /**
     * Held weakly; the touch interceptor reads its height to size the band above the popup whose
     * touches are consumed.
     */
    private var weakAnchor: WeakReference<View>? = null
    private val storeInfos: MutableList<StoreInfo> = mutableListOf()
    /**
     * Last page result: the source of keyword, location, page index and total for paging, and of
     * the keyword highlighted in rows.
     */
    private var currentQueryResult: QueryResult? = null
    private var popupWindowCallback: PopupWindowCallback? = callback

    val isShowing: Boolean
        get() = popupWindow.isShowing


    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_store_popmenu, null) as ViewGroup

        0.until(contentView.childCount).forEach { index ->
            contentView.getChildAt(index).layoutParams.height
        }

        this.arrayPlaceholderView = contentView.findViewById(R.id.storelist_placeholder)
        // The loading placeholder shows until the first search returns, and the list stays hidden
        // until then.
        this.arrayPlaceholderView.placeholderType = PlaceholderType.Loading
        this.arrayPlaceholderView.visibility = View.VISIBLE

        this.storeListView = contentView.findViewById(R.id.storelist)
        this.storeListView.setDelegate(this)
        this.storeListView.setOnLoadMoreListener(this)
        this.storeListView.setLoadingMoreEnabled(true)
        this.storeListView.visibility = View.GONE

        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getRealMetrics(metrics)
        // Uses the full real screen width; the height of 0 here is replaced in show() before each
        // display.
        this.popupWindow = PopupWindow(contentView, metrics.widthPixels, 0)
        this.popupWindow.isOutsideTouchable = true
        this.popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Runs on any dismissal, including outside touches, so channel cleanup and the callback
        // happen even when dismiss() was not called.
        this.popupWindow.setOnDismissListener {
            StoreInputPickerChannel.cancelSearch()
            StoreInputPickerChannel.subscribe(null)
            popupWindowCallback?.storePopupWindowDimiss()
        }
        // Returning true consumes the touch. This covers touches above the popup's top edge
        // (negative y) that are less than one anchor height away, which means touches on the
        // anchor, so the popup's own handling skips them. With no anchor, nothing is consumed.
        this.popupWindow.setTouchInterceptor(OnTouchListener { v, event ->
            val anchor = this.weakAnchor?.get() ?: return@OnTouchListener false
            return@OnTouchListener (event.y < 0 && Math.abs(event.y) < anchor.height)
        })
    }

    fun show(anchor: View) {
        // Repeat calls while the popup is open are ignored, so the anchor and height from the
        // first show stay in place.
        if (this.popupWindow.isShowing) {
            return
        }
        // Fills the space available below the anchor.
        this.popupWindow.height = popupWindow.getMaxAvailableHeight(anchor)
        this.weakAnchor = WeakReference(anchor)
        this.popupWindow.showAsDropDown(anchor)
        popupWindowCallback?.storePopupWindowWillShow()
    }

    fun dismiss() {
        StoreInputPickerChannel.cancelSearch()
        StoreInputPickerChannel.subscribe(null)
        this.weakAnchor?.clear()
        this.weakAnchor = null
        this.popupWindow.dismiss()
    }

    fun show(text: String, anchor: View) {
        this.show(anchor)

        // Always requests page 1; when no current location is known, a 0,0 location is sent.
        StoreInputPickerChannel.search(text, StoreInputPickerChannel.getCurrentLocation()
            ?: LocationValue(0.0, 0.0, ""), 1) { errNotNull, queryResult ->
            if (errNotNull) {
                return@search
            }
            // Results that arrive after the anchor's activity is finishing or destroyed are
            // dropped.
            val activityContext = anchor.context as? Activity ?: return@search
            if (activityContext.isFinishing || activityContext.isDestroyed) {
                return@search
            }

            this.currentQueryResult = queryResult

            // A new search replaces the earlier items rather than appending to them.
            this.storeInfos.clear()
            this.storeInfos.addAll(queryResult.list)
            // A first page shorter than 20 is taken as the whole result, so load-more is turned
            // off. For example, 12 results disable it and 20 keep it on.
            if (this.storeInfos.size < 20) {
                this.storeListView.setLoadingMoreEnabled(false)
            } else {
                this.storeListView.setLoadingMoreEnabled(true)
            }
            this.storeListView.refresh(FormViewData(this.storeInfos))

            if (this.storeInfos.isEmpty()) {
                this.storeListView.visibility = View.GONE
                this.arrayPlaceholderView.visibility = View.VISIBLE
                this.arrayPlaceholderView.placeholderType = PlaceholderType.Empty
            } else {
                this.storeListView.visibility = View.VISIBLE
                this.arrayPlaceholderView.visibility = View.GONE
            }
        }
    }

    override fun fillItemView(containerView: LinearLayout) {
        LayoutInflater.from(containerView.context).inflate(R.layout.item_store_address, containerView)
    }

    /**
     * No row is ever shown as checked.
     */
    override fun updateIsCheck(data: StoreInfo, position: Int): Boolean = false

    override fun onItemClickEvent(data: StoreInfo, position: Int) {
        StoreInputPickerChannel.confirm(this.currentQueryResult, data.name, data)
        popupWindowCallback?.storePopupWindowListSelect()
        // dismiss() cancels the search and unsubscribes; the dismiss listener then fires, so the
        // callback gets storePopupWindowListSelect and then storePopupWindowDimiss.
        dismiss()
    }

    override fun renderItemView(containerView: LinearLayout, position: Int) {

    }

    override fun fillItemData(convertView: View, containerView: LinearLayout, itemData: StoreInfo, position: Int) {
        val indexTextView = containerView.findViewById<TextView>(R.id.item_store_address_index)
        val titleTextView = containerView.findViewById<TextView>(R.id.item_store_address_title)
        val detailTextView = containerView.findViewById<TextView>(R.id.item_store_address_detail)
        indexTextView.text = ""
        val storeName = itemData.name
        val currentStoreName = this.currentQueryResult?.storeName ?: ""
        // Wraps the searched keyword inside the store name in a green font tag, which
        // Html.fromHtml renders. For example, the keyword "Cafe" in "Cafe North" colors only
        // "Cafe".
        val highLightName = storeName.replace(currentStoreName, "<font color=\"#36AE73\">${currentStoreName}</font>")
        val titleHtml = Html.fromHtml(highLightName)
        titleTextView.text = titleHtml
        // The detail line joins distance and address with a bar.
        detailTextView.text = "${itemData.beatifulDistance} | ${itemData.address}"
    }

    override fun onLoadMore() {
        val currentQueryResultNotNull = this.currentQueryResult
        // Each early exit calls loadMoreComplete so the list's loading state ends.
        if (currentQueryResultNotNull == null) {
            this.storeListView.loadMoreComplete()
            return
        }

        if (currentQueryResultNotNull.total == 0) {
            this.storeListView.loadMoreComplete()
            return
        }
        // Every item counted by total is already loaded.
        if (currentQueryResultNotNull.total == this.storeInfos.size) {
            this.storeListView.loadMoreComplete()
            return
        }

        val keyword = currentQueryResultNotNull.storeName
        val location = currentQueryResultNotNull.location
        // Asks for the page after the last one fetched. For example, with total 45 and 20 loaded,
        // it requests page 2.
        val pageIndex = currentQueryResultNotNull.pageIndex + 1

        //加载更多
        StoreInputPickerChannel.search(keyword, location, pageIndex) { errNotNull, queryResult ->
            if (errNotNull) {
                this.storeListView.loadMoreComplete()
                return@search
            }
            // Results that arrive after the popup has closed are dropped without touching the
            // list.
            if (!this.popupWindow.isShowing) {
                return@search
            }
            this.storeListView.loadMoreComplete()
            this.currentQueryResult = queryResult
            this.storeInfos.addAll(queryResult.list)
            this.storeListView.append(FormViewData(queryResult.list))
            // Continuing the example, page 2 brings the count to 40 of 45 and keeps load-more on;
            // page 3 reaches 45 and turns it off.
            if (this.storeInfos.size >= this.currentQueryResult!!.total) {
                this.storeListView.setLoadingMoreEnabled(false)
            } else {
                this.storeListView.setLoadingMoreEnabled(true)
            }
        }
    }
}
