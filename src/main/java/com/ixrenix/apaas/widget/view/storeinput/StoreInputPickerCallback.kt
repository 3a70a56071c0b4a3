/*
 * Contract a host implements to serve the store picker: confirming a selection, paged searches
 * that complete through a handler flagged as cached or not, location lookup and change listening,
 * and cached confirmations and result lists.
 */
package com.ixrenix.apaas.widget.view.storeinput

import com.ixrenix.apaas.lbs.location.LocationValue

interface StoreInputPickerCallback {
    interface ListenLocationChangedCallback {
        fun locationChanged(locationInfo: LocationValue?)
    }

    fun confirm(queryResult: QueryResult?, storeName: String?, storeInfo: StoreInfo?)
    fun search(
        searchText: String,
        location: LocationValue,
        pageIndex: Int,
        completeHandler: (isCache: Boolean, queryResult: QueryResult) -> Unit
    )

    fun cancelSearch()
    fun getCurrentLocation(): LocationValue?
    fun refreshLocation()
    fun listenLocationChanged(callback: ListenLocationChangedCallback?)
    fun getCacheConfirmInfo(): Triple<QueryResult, String, StoreInfo>?
    fun getCacheQueryList(): List<StoreInfo>?
    fun clearCacheConfirmInfo()
}
