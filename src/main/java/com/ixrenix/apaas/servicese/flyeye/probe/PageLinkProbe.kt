/*
 * Records navigation from one page to another as a "pagelink" probe, with the code, name and
 * native value of both pages under one group identifier.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class PageLinkProbe(
        val groupId: String,
        val pageCode: String = "",
        val pageName: String = "",
        val native: String = "",
        val toPageCode: String = "",
        val toPageName: String = "",
        val toNative: String = "",
        val params: Map<String, Any>? = null
) : Probe() {

    override val type: String = "pagelink"

    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        props["groupid"] = groupId
        props["pagecode"] = pageCode
        props["pagename"] = pageName
        props["native"] = native
        props["topagecode"] = toPageCode
        props["topagename"] = toPageName
        props["tonative"] = toNative

        // Null params are stored as an empty map, so the "params" key is always present, just as
        // unset page fields appear as empty strings.
        params?.let {
            props["params"] = params
        } ?: run {
            props["params"] = emptyMap<String, Any>()
        }

        return props
    }
}
