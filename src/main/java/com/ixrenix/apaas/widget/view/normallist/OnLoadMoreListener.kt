/*
 * Callback run when the list asks for the next page.
 */
package com.ixrenix.apaas.widget.view.normallist

interface OnLoadMoreListener {

    fun onLoadMore()
}
