/*
 * Reports the start of a page as a "pagebegin" probe, with its group, name, native value,
 * originating group and parameters.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class PageBeginProbe(
        val groupId: String,
        val pageName: String,
        val native: String,
        val fromGroupId: String = "",
        val params: Map<String, Any>? = null
) : Probe() {

    override val type: String = "pagebegin"

    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        props["groupid"] = groupId
        props["pagename"] = pageName
        props["native"] = native
        // "shell" is always true for this probe.
        props["shell"] = true
        props["fromgroupid"] = fromGroupId

        // Null params become an empty map, so the "params" key is always present.
        params?.let {
            props["params"] = params
        } ?: run {
            props["params"] = emptyMap<String, Any>()
        }

        return props
    }
}
