/*
 * Builds a probe of type "throw" from a throwable and an optional context map. Context entries are
 * written first and the cause's map last, so a context key named "cause" is replaced.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class ThrowProbe(throwable: Throwable, private val contextInfo: Map<String, Any>? = null) : Probe() {
    
    /**
     * Built once at construction, so every getProperties call reuses the same Cause.
     */
    private val cause = Cause(throwable)

    override fun getProperties(): Map<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            contextInfo?.let { 
                for (key in it.keys) {
                    put(key, it[key] ?: "")
                }
            }

            put("cause", cause.toMap())
        }
    }

    override val type = "throw"
}
