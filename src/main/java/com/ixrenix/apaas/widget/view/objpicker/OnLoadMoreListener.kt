/*
 * Callback invoked when more list data should be loaded.
 */
package com.ixrenix.apaas.widget.view.objpicker

interface OnLoadMoreListener {
    fun onLoadMore()
}
