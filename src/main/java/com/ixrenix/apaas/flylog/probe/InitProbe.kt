/*
 * Probe of type "init" that reports terminal, device, ROM, app and carrier details as its
 * properties. Probe.make() adds the common fields around them.
 */
package com.ixrenix.apaas.flylog.probe

import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.flylog.utils.IdMaker
import com.ixrenix.apaas.flylog.utils.NetworkInfo
import com.ixrenix.apaas.flylog.utils.SPHelper

class InitProbe : Probe() {

    /**
     * Is true only on the first read after install, when the stored value is missing and defaults
     * to true. That read stores false, so every later read returns false.
     */
    private val firstInstall: Boolean
        get() {
            val result = SPHelper.getBoolean("flylog", "firstInstall", true)
            if (result) {
                SPHelper.putBoolean("flylog", "firstInstall", false)
            }
            return result
        }

    override val type = "init"

    override fun getProperties(): Map<String, Any>
        {
            val map = HashMap<String, Any>()
            map["terminalid"] = IdMaker.terminalId
            map["system"] = DeviceInfo.system
            map["systemver"] = DeviceInfo.systemVer
            map["manufacturer"] = DeviceInfo.manufacturer
            map["devicever"] = DeviceInfo.deviceVer
            map["devicecode"] = DeviceInfo.deviceCode
            map["rom"] = DeviceInfo.rom
            map["romver"] = DeviceInfo.romVer
            map["client"] = AppInfo.client
            map["clientver"] = AppInfo.clientVer
            map["appid"] = AppInfo.appId
            map["carrier"] = NetworkInfo.getOperator()
            // Reading the flag writes it. On a fresh install, a second getProperties call reports
            // false.
            map["firstinstall"] = firstInstall
            return map
        }
}
