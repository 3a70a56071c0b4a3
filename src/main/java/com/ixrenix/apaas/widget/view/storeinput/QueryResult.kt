/*
 * Pairs a raw store-search response map with the query that produced it; total and pages accept
 * Int or Long, defaulting to 0, and list wraps each entry as StoreInfo.
 */
package com.ixrenix.apaas.widget.view.storeinput

import com.ixrenix.apaas.lbs.location.LocationValue

class QueryResult(val storeName: String, val location: LocationValue, val pageIndex: Int, val map: Map<String, Any>) {
    val total: Int
        get() = map["total"] as? Int ?: ((map["total"] as? Long)?.toInt() ?: 0)
    val pages: Int
        get() = map["pages"] as? Int ?: ((map["pages"] as? Long)?.toInt() ?: 0)
    val list: List<StoreInfo>
        get() = (map["list"] as? List<*>)?.map { StoreInfo(it as Map<String, String>) } ?: emptyList()
}
