/*
 * Models a page-trace probe of type "visitworkdatasubmit" with optional params and result.
 * getProperties copies the base PageProbe map and adds each of those keys only when its value is
 * non-null.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe

class VisitWorkDataSubmitProbe(groupID: String, pageCode: String, pageName: String) :
    PageProbe(groupID, pageCode, pageName) {
    override val type: String
        get() = "visitworkdatasubmit"
    var params: Any? = null
    var result: Any? = null

    override fun getProperties(): Map<String, Any?> {
        val properties = super.getProperties().toMutableMap()
        params?.let {
            properties["params"] = it
        }
        result?.let {
            properties["result"] = it
        }
        return properties
    }
}
