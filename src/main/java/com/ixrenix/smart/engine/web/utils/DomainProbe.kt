/*
 * Log probe with a caller-chosen type whose properties carry the view group id and URL, plus any
 * extra params.
 */
package com.ixrenix.smart.engine.web.utils

import com.ixrenix.apaas.flylog.probe.Probe

class DomainProbe(
    val probeType: String,
    val viewgroupid : String, val url:String, val params:Map<String, Any>?) :
    Probe() {
    override val type: String get() {
        return probeType
    }

    override fun getProperties(): Map<String, Any>? {
        val map = linkedMapOf<String, Any>()
        map["groupid"] = viewgroupid
        map["url"] = url
        // Insertion order puts params after groupid and url. A param keyed groupid or url
        // overwrites that value but keeps its earlier position.
        params?.forEach {
            map[it.key] = it.value
        }
        return map
    }
}
