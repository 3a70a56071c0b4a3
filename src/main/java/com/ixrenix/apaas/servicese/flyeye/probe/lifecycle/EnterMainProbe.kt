/*
 * Reports entry into the main screen with a server time captured at construction and cheat
 * information filled in by initCheatInfo. Call and await initCheatInfo before getProperties;
 * otherwise "cheatinfo" is sent as an empty map.
 */
package com.ixrenix.apaas.servicese.flyeye.probe.lifecycle

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext

class EnterMainProbe(val groupId: String) : Probe() {
    override val type: String get() {
        return "entermain"
    }

    private val serviceTime = TrueTimeService.getTrueTime()
    private var cheatInfo: Map<String, Any?>? = null

    override fun getProperties(): Map<String, Any>? {
        val properties = mutableMapOf<String, Any>()
        properties["groupid"] = groupId
        properties["cheatinfo"] = cheatInfo ?: emptyMap<String, Any?>()
        properties["servicetime"] = serviceTime
        return properties
    }

    suspend fun initCheatInfo() {
        val lastInfo = UserInfoDB.getLastLoginEntInfo()
        // Only an applistauth of exactly "0" takes this branch with false; a null last entry or
        // any other value falls through to the true call below.
        if (lastInfo?.applistauth == "0") {
            cheatInfo = TrickAppDetection.checkFileAddrCache(ApplicationContext.context, false)
            return
        }

        cheatInfo = TrickAppDetection.checkFileAddrCache(ApplicationContext.context, true)
    }
}
