/*
 * Wraps a raw search response map with an optional location; list turns the map's "list" entry
 * into StoreInfo objects.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

import com.ixrenix.apaas.lbs.location.LocationValue

class RespData(val locationValue: LocationValue?, val map: Map<String, Any?>) {
    val list: List<StoreInfo>
        get() {
            // Parsed again on every read; a missing or non-list entry gives an empty list.
            return this.map["list"]?.let { list ->
                (list as? List<Any>)?.map { item ->
                    StoreInfo(item as Map<String, String>)
                }
            } ?: listOf()
        }
}
