/*
 * Callback invoked when a pull-to-refresh is triggered.
 */
package com.ixrenix.apaas.widget.view.objpicker

interface OnPullRefreshListener {
    fun onRefresh()
}
