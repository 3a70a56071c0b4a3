/*
 * Callback run when the list's pull refresh is triggered.
 */
package com.ixrenix.apaas.widget.view.normallist

interface OnPullRefreshListener {

    fun onRefresh()
}
