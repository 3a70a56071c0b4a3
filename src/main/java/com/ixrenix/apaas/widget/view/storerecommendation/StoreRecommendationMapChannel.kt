/*
 * Routes store recommendation commands by string key to the callback registered under that key, so
 * callers holding only the key can search, select a store or listen for search status. Calls for a
 * key with no callback do nothing, and weak keys let entries drop once the key string is no longer
 * strongly held.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import com.ixrenix.apaas.widget.view.storeinput.StoreInputPickerChannel
import java.util.WeakHashMap

object StoreRecommendationMapChannel {
    private val callbackMap = WeakHashMap<String, StoreRecommendationMapCallback?>()

    fun subscribe(key: String, callback: StoreRecommendationMapCallback?) {
        callbackMap[key] = callback
        // A null registration also detaches the location listener on StoreInputPickerChannel; the
        // key stays mapped to null, so later calls on it do nothing.
        if (callback == null) {
            StoreInputPickerChannel.listenLocationChanged(null)
        }
    }

    fun unsubscribe(key: String) {
        callbackMap.remove(key)
    }

    fun search(key: String) {
        callbackMap[key]?.search()
    }

    fun selectItem(key: String, storeInfo: StoreInfo) {
        callbackMap[key]?.selectItem(storeInfo)
    }

    fun listenSearchStatus(
        key: String,
        searchCallback: ((SearchStatus, Boolean, RespData?, Exception?) -> Unit)?
    ) {
        callbackMap[key]?.listenSearchStatus(searchCallback)
    }
}
