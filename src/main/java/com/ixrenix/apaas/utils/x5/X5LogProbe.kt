/*
 * Builds a log probe of type X5Web whose properties copy the optional context map.
 */
package com.ixrenix.apaas.utils.x5

import com.ixrenix.apaas.flylog.probe.Probe

class X5LogProbe(override val type :String = "X5Web", val contextInfo: Map<String, Any>? = null): Probe(){

    /**
     * A null contextInfo yields an empty map.
     */
    override fun getProperties(): Map<String, Any> {
        var argumentMap:MutableMap<String, Any> = mutableMapOf()
        contextInfo?.keys?.forEach {
            var value:Any = contextInfo?.get(it) ?: ""
            argumentMap.put(it,value)
        }
        return argumentMap
    }
}
