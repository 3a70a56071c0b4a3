/*
 * Sends a PageLinkProbe that describes the source and target pages, then starts the activity with
 * the source group id passed along as the fromgroupid extra.
 */
package com.ixrenix.apaas.servicese.flyeye.extension

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageLinkProbe

fun Activity.startActivity(
    intent: Intent,
    fromGroupId: String,
    fromPageCode: String = "",
    fromPagName: String = "",
    native: String = "",
    toPageCode: String = "",
    toPageName: String = "",
    toNative: String = "",
    params: Map<String, Any>? = null
) {
    // The probe is sent before the activity is started.
    sendProbe(
        PageLinkProbe(
            fromGroupId,
            fromPageCode,
            fromPagName,
            native,
            toPageCode,
            toPageName,
            toNative,
            params
        )
    )
    // The extra is written into the caller's own intent, so the intent passed in is changed.
    intent.putExtra("fromgroupid", fromGroupId)
    startActivity(intent)
}
