/*
 * Builds an account probe that writes environment, tenant, position and user identity strings,
 * plus the APK channel, under lowercase keys through the inherited set call while the probe is
 * constructed.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.meituan.android.walle.WalleChannelReader
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.utils.ApplicationContext

class APaaSAccountProbe(
        val envName: String = "",
        val mbCode: String = "",
        val accountCode: String = "",
        val tenantCode: String = "",
        val tenantName: String = "",
        val positionName: String = "",
        val userName: String = "",
        val userinfoName: String = ""
) : AccountProbe() {

    /**
     * Every constructor value is written, so an omitted argument is stored as an empty string
     * rather than left out.
     */
    init {
        set("envname", envName)
        set("tenantcode", tenantCode)
        set("tenantname", tenantName)
        set("mbcode", mbCode)
        set("positionname", positionName)
        set("accountcode", accountCode)

        set("userinfoname", userinfoName)
        set("username", userName)

        // When no channel can be read from the installed package, "market" is stored instead.
        val channel = WalleChannelReader.getChannel(ApplicationContext.context)
        set("channel", channel ?: "market")

    }
}
