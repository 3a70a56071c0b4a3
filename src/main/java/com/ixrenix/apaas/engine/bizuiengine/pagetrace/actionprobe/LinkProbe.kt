/*
 * Models a page-trace probe of type "link" that records navigation to another page. getProperties
 * adds the target page code and name, which default to empty strings, and the navigation
 * parameters to the base PageProbe map.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe

class LinkProbe(groupID: String, pageCode: String, pageName: String) :
    PageProbe(groupID, pageCode, pageName) {
    override val type: String
        get() = "link"
    var toPageName: String = ""
    var toPageCode: String = ""
    var params: Any? = null

    override fun getProperties(): Map<String, Any?> {
        val properties = super.getProperties().toMutableMap()
        properties["topagecode"] = toPageCode
        properties["topagename"] = toPageName
        // Unlike the data probes, "params" is always present here; a null value becomes an empty
        // map.
        properties["params"] = params ?: mapOf<String, Any?>()
        return properties
    }
}
