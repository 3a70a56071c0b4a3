/*
 * Exposes the flylog Config switches and the registered account probe through its own properties,
 * and starts logging only in the main process. init compares the current process name with the
 * package name and returns false in any other process. Otherwise it calls useEntAddress before
 * FlyLog.init, so Config.address is updated before FlyLog.init runs. Probes are handed to FlyLog
 * as lazy builders, either synchronously or asynchronously.
 */
package com.ixrenix.apaas.servicese.flyeye

import android.content.Context
import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.flylog.service.SDKRequest
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.utils.ProcessUtil
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import org.json.JSONObject

object FlyEye {

    var isEnable: Boolean
        get() = Config.isEnable
        set(value) { Config.isEnable = value }

    var probeConfig: Map<String, Any>
        get() = Config.probeConfig as Map<String, Any>? ?: emptyMap()
        set(value) { Config.probeConfig = value }

    var accountProbe: APaaSAccountProbe
        get() {
            // When no probe is registered, a new APaaSAccountProbe is returned but not registered
            // with FlyLog.
            return FlyLog.getAccountProbe<APaaSAccountProbe>() ?: APaaSAccountProbe()
        }
        set(value) { FlyLog.setAccountProbe(value) }

    val anonymousId get() = DeviceInfo.deviceCode

    fun init(context: Context): Boolean {
        val processName = ProcessUtil.getProcessName()
        // Only initialise logging in the main process
        if (processName.isNotEmpty() && context.packageName != processName) {
            return false
        }
        useEntAddress()
        FlyLog.init(context, "apaaslog", "app")
        return true
    }

    /** Points the log client at the address of the enterprise's flyeye config (saved by the enterprise lookup), where one is saved. */
    fun useEntAddress() {
        try {
            // A missing address key keeps the current Config.address; if the JSON fails to parse,
            // requestAddress is not set.
            UserInfoDB.getLastLoginEntInfo()?.flyeye?.let { Config.address = JSONObject(it).optString("address", Config.address) }
            SDKRequest.requestAddress = Config.address
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendProbe(probe: () -> Probe) {
        FlyLog.sendProbe(probe)
    }

    fun sendProbeAsync(probe: () -> Probe) {
        FlyLog.sendProbeAsync(probe)
    }
}
