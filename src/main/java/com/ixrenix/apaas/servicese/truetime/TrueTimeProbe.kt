/*
 * Builds a probe of type "truetime" whose properties are the process label plus every contextInfo
 * entry, where a contextInfo key "process" overrides the label.
 */
package com.ixrenix.apaas.servicese.truetime

import com.ixrenix.apaas.flylog.probe.Probe

class TrueTimeProbe(val process:String,val contextInfo:Map<String,Any>):Probe() {
    override val type: String
        get() = "truetime"
    override fun getProperties(): Map<String, Any> =
         HashMap<String, Any>().apply {
            put("process",process)
            putAll(contextInfo)
        }
}
