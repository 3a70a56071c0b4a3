/*
 * Hosts StoreRecommendationMap full screen and implements its callback by forwarding each call to
 * StoreRecommendationMapChannel under the subscribeKey from the intent. A search runs on every
 * resume. Choosing a store reports it and closes the screen. On destroy, the listener is cleared
 * by passing null.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.widget.activity.NavigationActivity

class StoreRecommendationMapActivity: NavigationActivity(), StoreRecommendationMapCallback {

    private var subscribeKey = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBarTitle = "终端推荐"
        // A missing extra falls back to an empty key.
        subscribeKey = intent.getStringExtra("subscribeKey") ?: ""
        val linearLayout = LinearLayout(this)
        setContentView(linearLayout)
        val rootView = StoreRecommendationMap(this)
        linearLayout.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Set after the view is attached; the setter immediately registers the search-status
        // listener on the channel.
        rootView.callback = this
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the results are
        // refreshed each time the screen returns.
        search()
    }

    override fun finish() {
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null unregisters the listener for this key.
        StoreRecommendationMapChannel.listenSearchStatus(subscribeKey, null)
    }

    override fun search() {
        StoreRecommendationMapChannel.search(subscribeKey)
    }

    override fun selectItem(storeInfo: StoreInfo) {
        StoreRecommendationMapChannel.selectItem(subscribeKey, storeInfo)
        // The screen closes right after the chosen store is handed to the channel.
        finish()
    }

    override fun listenSearchStatus(callback: ((SearchStatus, Boolean, RespData?, Exception?) -> Unit)?) {
        StoreRecommendationMapChannel.listenSearchStatus(subscribeKey, callback)
    }
}
