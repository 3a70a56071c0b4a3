/*
 * Builds an application lifecycle probe that reports the local time taken when the probe was
 * constructed, plus optional cheat info and caller parameters merged into its properties.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.truetime.TrueTime

class ApplicationProbe(val groupId: String, val lifecycle: Lifecycle, val param: Map<String, Any>? = null) : Probe() {

    override val type: String get() {
        return "applicationlifecycle"
    }

    /**
     * Read once at construction, so the reported time is when the probe was created, not when
     * getProperties runs.
     */
    private val localTime = TrueTime.getlocalTime()
    private var cheatInfo: Map<String, Any>? = null

    override fun getProperties(): Map<String, Any>? {
        val properties = mutableMapOf<String, Any>()
        properties["groupid"] = groupId
        properties["lifecycle"] = lifecycle.raw

        cheatInfo?.let { properties["cheatinfo"] = it }
        localTime?.let { properties["localtime"] = it }
        // Caller parameters are written last, so a key such as groupid, lifecycle or localtime
        // replaces the value set above.
        param?.let {
            for ((key,value) in it) {
                properties[key] = value
            }
        }
        return properties
    }

    enum class Lifecycle(val raw: String) {
        CREATED("created"),
        ENTERBACKGROUND("enterBackground"),
        ENTERFORCEGROUND("enterForceground"),
    }
}
