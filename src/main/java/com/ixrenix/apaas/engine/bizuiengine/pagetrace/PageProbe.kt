/*
 * Base class for page trace events. It puts groupid, pagecode and pagename into a linked map,
 * which subclasses copy and extend while keeping insertion order.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

import com.ixrenix.apaas.flylog.probe.Probe

abstract class PageProbe(val groupId: String, val pageCode: String, val pageName: String) : Probe() {
    override fun getProperties(): Map<String, Any?>
        {
            val properties = linkedMapOf<String, Any>()
            properties["groupid"] = groupId
            properties["pagecode"] = pageCode
            properties["pagename"] = pageName
            return properties
        }
}
