/*
 * Process-wide relay between the store picker and whichever host last subscribed. Each call is
 * forwarded to that single callback, and with no subscriber it does nothing or returns null.
 */
package com.ixrenix.apaas.widget.view.storeinput

import com.ixrenix.apaas.lbs.location.LocationValue

object StoreInputPickerChannel {
    private var callback: StoreInputPickerCallback? = null

    /**
     * Unsubscribing with null first tells the outgoing host to drop its location listener before
     * the reference is cleared; a new non-null subscriber replaces the old one without that step.
     */
    fun subscribe(callback: StoreInputPickerCallback?) {
        if (callback == null) {
            listenLocationChanged(null)
        }
        this.callback = callback
    }

    fun confirm(queryResult: QueryResult?, storeName: String?, storeInfo: StoreInfo?) {
        callback?.confirm(queryResult, storeName, storeInfo)
    }

    fun search(
        searchText: String,
        location: LocationValue,
        pageIndex: Int,
        completeHandler: (isCache: Boolean, queryResult: QueryResult) -> Unit
    ) {
        callback?.search(searchText, location, pageIndex, completeHandler)
    }

    fun cancelSearch() {
        callback?.cancelSearch()
    }

    fun getCurrentLocation(): LocationValue? {
        return callback?.getCurrentLocation()
    }

    fun refreshLocation() {
        callback?.refreshLocation()
    }

    fun listenLocationChanged(callback: StoreInputPickerCallback.ListenLocationChangedCallback?) {
        this.callback?.listenLocationChanged(callback)
    }

    fun getCacheConfirmInfo(): Triple<QueryResult, String, StoreInfo>? {
        return this.callback?.getCacheConfirmInfo()
    }

    fun getCacheQueryList(): List<StoreInfo>? {
        return this.callback?.getCacheQueryList()
    }
}
