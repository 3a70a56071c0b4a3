/*
 * A "receivecallupdate" trace event recording an update call received by a page. Its key, code,
 * trace map and params are appended after the base group and page properties, in that order.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

class ReceiveCallUpdateProbe(
    groupId: String,
    pageCode: String,
    pageName: String,
    val key: String,
    val code: String,
    val trace: Map<String, Any>,
    val params: Map<String, Any>,
) : PageProbe(groupId, pageCode, pageName) {

    override val type: String
        get() = "receivecallupdate"

    override fun getProperties(): Map<String, Any?>
        {
            return super.getProperties().toMutableMap().apply {
                put("key", key)
                put("code", code)
                put("trace", trace)
                put("params", params)
            }
        }
}
