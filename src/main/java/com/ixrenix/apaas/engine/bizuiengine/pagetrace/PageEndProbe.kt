/*
 * A "pageend" trace event that carries only the base group and page properties.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

class PageEndProbe(groupId: String, pageCode: String, pageName: String) : PageProbe(groupId, pageCode, pageName) {
    override val type: String
        get() = "pageend"
}
