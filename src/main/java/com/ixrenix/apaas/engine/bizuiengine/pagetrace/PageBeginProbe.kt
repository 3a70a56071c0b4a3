/*
 * A "pagebegin" trace event recorded when a page starts. It adds the parent group, description,
 * page type, params and raw protocol JSON to the base group and page properties.
 */
package com.ixrenix.apaas.engine.bizuiengine.pagetrace

import com.google.gson.JsonObject

class PageBeginProbe(
    groupId: String,
    val parentGroupId: String,
    pageCode: String,
    pageName: String,
    val pageDescr: String,
    val pageType: String,
    val protocol: JsonObject,
    val params: Map<String, Any>,
) : PageProbe(groupId, pageCode, pageName) {
    override val type: String
        get() = "pagebegin"

    override fun getProperties(): Map<String, Any?>
        {
            // pagecode and pagename are put again with the same values, so in the copied linked
            // map they keep their original base positions.
            return super.getProperties().toMutableMap().apply {
                put("parentgroupid", parentGroupId)
                put("pagecode", pageCode)
                put("pagename", pageName)
                put("pagedescr", pageDescr)
                put("pagetype", pageType)
                put("params", params)
                put("protocol", protocol)
            }
        }
}
