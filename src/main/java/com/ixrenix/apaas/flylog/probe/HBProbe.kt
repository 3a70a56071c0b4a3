/*
 * Probe of type "hb" whose only property is the constructor's lastWaitTime, stored under the key
 * lastwaittime.
 */
package com.ixrenix.apaas.flylog.probe

class HBProbe(private val lastWaitTime: Long) : Probe() {

    override val type: String
        get() = "hb"

    override fun getProperties(): Map<String, Any>
        {
            val map = mutableMapOf<String, Any>()
            map["lastwaittime"] = lastWaitTime
            return map
        }
}
