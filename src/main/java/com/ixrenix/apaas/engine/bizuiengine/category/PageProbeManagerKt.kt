/*
 * Adds two Activity.startActivity overloads. Given a PageGroupInfo, they forward to the FlyEye
 * startActivity extension with the source page's group id, code and name, and otherwise use the
 * plain startActivity.
 */
@file:JvmName("PageProbeManagerKt")

package com.ixrenix.apaas.engine.bizuiengine.category

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.servicese.flyeye.extension.startActivity

/**
 * 加强存储了链路信息的startActivity
 */
fun Activity.startActivity(
    intent: Intent,
    pageGroupInfo: PageGroupInfo?,
    toPageCode: String = "",
    toPageName: String = "",
    params: Map<String, Any>? = null
) {
    // A null info, which is what groupInfo returns when tracing is off, starts the activity with
    // no link data.
    if (pageGroupInfo == null) {
        this.startActivity(intent)
        return
    }
    // The empty strings fill the fifth and eighth parameters of the FlyEye extension, which this
    // overload leaves blank.
    this.startActivity(
        intent,
        pageGroupInfo.groupId,
        pageGroupInfo.pageCode,
        pageGroupInfo.pageName,
        "",
        toPageCode,
        toPageName,
        "",
        params
    )
}

/**
 * 不传目标页面信息，以intent目标Activity的类名作为链路类型
 */
fun Activity.startActivity(
    intent: Intent,
    pageGroupInfo: PageGroupInfo?,
    params: Map<String, Any>? = null
) {
    if (pageGroupInfo == null) {
        this.startActivity(intent)
        return
    }
    // The eighth argument is the target component's simple class name, so "com.a.b.DetailActivity"
    // becomes "DetailActivity". A name with no dot is kept whole because lastIndexOf returns -1,
    // and an intent without a component gives "".
    this.startActivity(
        intent,
        pageGroupInfo.groupId,
        pageGroupInfo.pageCode,
        pageGroupInfo.pageName,
        "",
        "",
        "",
        intent.component?.className?.let { it.substring(it.lastIndexOf(".") + 1) } ?: "",
        params
    )
}
