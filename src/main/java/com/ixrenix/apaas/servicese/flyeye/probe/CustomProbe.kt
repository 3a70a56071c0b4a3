/*
 * Wraps a caller-chosen probe type and copies each context entry into the properties, which stay
 * empty when the context is null.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class CustomProbe(
        //probe类型
        override val type: String,
        val contextInfo: Map<String, Any>? = null
) : Probe() {


    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        contextInfo?.keys?.forEach { key ->
            props[key] = contextInfo[key] ?: ""
        }

        return props
    }

}
