/*
 * Passes a mutable copy of the map to callBack, if set.
 */
package com.ixrenix.quarora.aiphoto.view

/**
 * 点击copilot详情后，把结果回调给callBack
 */
internal fun AISplicePhotoGridView.sendCopilotDetail(resultList: Map<String, String>) {
    callBack?.onclickcopilotdetail(resultList.toMutableMap())
}
