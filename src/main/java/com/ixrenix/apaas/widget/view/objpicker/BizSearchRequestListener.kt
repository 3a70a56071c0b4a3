/*
 * Receives the query text whenever a search should be requested.
 */
package com.ixrenix.apaas.widget.view.objpicker

fun interface BizSearchRequestListener {

    fun searchRequest(queryText: String)

}
