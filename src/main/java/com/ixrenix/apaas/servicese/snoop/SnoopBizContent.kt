/*
 * Builds business-type snoop records that carry the current tenant, main position and account,
 * plus device and client details. The formatted user strings live in companion state, are rebuilt
 * only when the UserInfo values they came from change, and are copied into each instance under a
 * lock on the companion. makeCache joins a summary label and the JSON body with a six-pipe
 * separator, and makeSendContent splits that string back into the pair.
 */
package com.ixrenix.apaas.servicese.snoop

import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.Tenant
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DeviceUtil

import org.json.JSONObject

/**
 * 业务类型的数据
 */
open class SnoopBizContent(type: String, content: String) : SnoopContent("", type, content) {
    private var tenant: String = ""
    private var refposition = ""
    private var accountInfo = ""

    companion object {
        /**
         * Last seen values, compared by equality to decide whether the formatted strings below
         * must be rebuilt.
         */
        private var tmpAccountInfo: AccountInfo? = null
        private var tmpRefposition: String? = null
        private var tmpTenat: Tenant? = null

        /**
         * 获取租户信息
         */
        private var tenantStr = ""

        /**
         * 获取主岗信息
         */
        private var refpositionStr = ""

        /**
         * 获取账号信息
         */
        private var accountInfoStr = ""

        private var uuid = ""

        private val clientVersion = DeviceUtil.getClientVersion().joinToString(" ")
        private val deviceInfo = DeviceUtil.getDeviceInfo()
        private val sysVersion = DeviceUtil.getSysVersion()

        fun makeSendContent(cache: String): Pair<String, String> {
            // Expects the separator written by makeCache; a string without it makes splits[1]
            // throw.
            val splits = cache.split("||||||")
            return Pair(splits[0], splits[1])
        }
    }

    init {
        synchronized(SnoopBizContent) {
        //更新一轮租户信息
        if (tmpTenat != UserInfo.tenant) {
            tmpTenat = UserInfo.tenant
            tenantStr = if (tmpTenat != null) {
                String.format("%s-%s", tmpTenat!!.code, tmpTenat!!.name)
            } else {
                ""
            }
        }

        // Only refPositionID is compared, so a changed position name with the same ID keeps the
        // old string.
        if (tmpRefposition != UserInfo.accountInfo?.refPositionID) {
            tmpRefposition = UserInfo.accountInfo?.refPositionID
            refpositionStr = if (tmpRefposition != null) {
                String.format(
                    "%s-%s",
                    UserInfo.accountInfo!!.refPositionID,
                    UserInfo.accountInfo!!.refPositionName
                )
            } else {
                ""
            }
        }

        if (tmpAccountInfo != UserInfo.accountInfo) {
            tmpAccountInfo = UserInfo.accountInfo
            accountInfoStr = if (tmpAccountInfo != null) {
                String.format(
                    "%s-%s",
                    tmpAccountInfo!!.accountCode,
                    tmpAccountInfo!!.userInfoName
                )
            } else {
                ""
            }
        }
        tenant = tenantStr
        refposition = refpositionStr
        accountInfo = accountInfoStr
        }

        // The device code is requested again on each new instance while uuid is empty or equals
        // the zero string; once another value is stored, every later instance reuses it.
        if (uuid == "" || uuid == "000000000000000") {
            uuid = DeviceUtil.getDeviceCode()
        }

    }

    fun toMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["id"] = id
        map["pid"] = pid
        map["uuid"] = uuid
        map["tenant"] = tenant
        map["refposition"] = refposition
        map["account"] = accountInfo
        map["systemVer"] = sysVersion
        map["deviceInfo"] = deviceInfo
        map["clientVer"] = clientVersion
        map["contentType"] = type
        map["content"] = content
        map["callStack"] = callStack
        return map
    }

    override fun makeCache(): String {
        val body = JSONObject(toMap()).toString()
        var user = "unknow"
        // The user label is used only when all three strings are set; for example tenant "T1-A",
        // position "P1-B" and account "u1-C" give "T1-A/P1-B/u1-C", otherwise the label is
        // "unknow".
        if (tenant != "" && refposition != "" && accountInfo != "")
            user = "$tenant/$refposition/$accountInfo"
        return String.format("%s||||||%s", "$clientVersion/$type/$user", body)
    }
}
