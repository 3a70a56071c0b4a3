/*
 * Describes one activity lifecycle event as a probe whose properties carry the group id, the
 * lifecycle's raw string, the activity name and any extra parameters.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe

class ActivityProbe(val groupId: String, val lifecycle: Lifecycle, val name: String, val param: Map<String, Any>? = null) : Probe() {
    override val type: String get() {
        return "activitylifecycle"
    }

    override fun getProperties(): Map<String, Any>? {
        val properties = mutableMapOf<String, Any>()
        properties["groupid"] = groupId
        properties["lifecycle"] = lifecycle.rawValue
        properties["name"] = name
        // param is stored nested under "param" and its entries are also copied to the top level,
        // so a key such as "name" overwrites the value set above.
        properties["param"] = param ?: emptyMap<String, Any>()
        param?.forEach {
            properties[it.key] = it.value
        }
        return properties
    }

    enum class Lifecycle(val rawValue: String) {
        CREATED("created"),
        STARTED("started"),
        RESUMED("resumed"),
        PAUSED("paused"),
        STOPPED("stopped"),
        DESTROYED("destoryed"),
        RESTORECREATED("restoreCreated"),
        WSCREATED("wscreated")
    }
}
