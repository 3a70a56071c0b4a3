package com.ixrenix.quarora.aiphoto.view

import kotlin.jvm.internal.Ref

/**
 * 点击copilot详情后，把结果回调给callBack
 */
internal fun AISplicePhotoGridView.sendCopilotDetail(resultList: Ref.ObjectRef<Map<String, String>>) {
    // Passes the map held at call time. Nothing happens when callBack is null.
    callBack?.onclickcopilotdetail(resultList.element)
}
