/*
 * Lets a host start searches, receive the chosen store and supply search-status updates.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

interface StoreRecommendationMapCallback {

    fun search()

    fun selectItem(storeInfo: StoreInfo)

    fun listenSearchStatus(callback: ((status: SearchStatus, isCompletely: Boolean, data: RespData?, e: Exception?) -> Unit)?)

}
