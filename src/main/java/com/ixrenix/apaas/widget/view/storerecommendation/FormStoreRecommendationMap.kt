/*
 * Hosts a StoreRecommendationMap that fills this layout and forwards its search, item selection
 * and search-status listening to StoreRecommendationMapChannel, keyed by subscribeKey. The inner
 * map gets this view as its callback only when subscribeKey is assigned, so that assignment must
 * happen before the map can reach the channel. refresh does nothing, and the view acts as a form
 * element only through getView.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData

class FormStoreRecommendationMap : LinearLayout, FormViewBehavior<String>, StoreRecommendationMapCallback {
    override fun refresh(data: FormViewData<String>) {
    }

    override fun getView(): View = this

    private val storeRecommendationMap: StoreRecommendationMap

    constructor(context: Context) : super(context) {
        this.storeRecommendationMap = StoreRecommendationMap(this.context)
        // A width and height of -1 are MATCH_PARENT, so the map fills this layout.
        this.addView(storeRecommendationMap, -1, -1)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.storeRecommendationMap = StoreRecommendationMap(this.context)
        this.addView(storeRecommendationMap, -1, -1)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.storeRecommendationMap = StoreRecommendationMap(this.context)
        this.addView(storeRecommendationMap, -1, -1)
    }

    private var _subscribeKey: String = ""

    var subscribeKey: String
        set(value) {
            this._subscribeKey = value
            // Every assignment re-links the callback, and each forwarded call reads the key at
            // call time, so changing the key redirects later calls.
            storeRecommendationMap.callback = this
        }
        get() = _subscribeKey

    override fun search() {
        StoreRecommendationMapChannel.search(this.subscribeKey)
    }

    override fun selectItem(storeInfo: StoreInfo) {
        StoreRecommendationMapChannel.selectItem(this.subscribeKey, storeInfo)
    }

    override fun listenSearchStatus(callback: ((status: SearchStatus, errNotNull: Boolean, respData: RespData?, err: Exception?) -> Unit)?) {
        // The listener is stored under the current key, so it belongs to whichever key was set
        // when this ran.
        StoreRecommendationMapChannel.listenSearchStatus(this.subscribeKey, callback)
    }
}
