/*
 * Reports the end of a page as a "pageend" probe that carries only the group identifier.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class PageEndProbe(
        val groupId: String,
) : Probe() {

    override val type: String = "pageend"

    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        props["groupid"] = groupId

        return props
    }
}
