/*
 * Keeps account key-value pairs in one shared companion instance, and every Probe copies them into
 * its output map.
 */
package com.ixrenix.apaas.flylog.probe

open class AccountProbe : IProbe {
    private val infoMap = mutableMapOf<String, String>()
    fun set(key: String, value: String) {
        infoMap[key] = value
    }
    override fun make(): Map<String, String> {
        return infoMap
    }
    companion object {
        internal var info = AccountProbe()
    }
}
