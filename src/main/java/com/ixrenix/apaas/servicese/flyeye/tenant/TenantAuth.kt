/*
 * Fetches the probe configuration for the current account and applies it to FlyEye's enable flag
 * and probe config. It calls FlyEye.useEntAddress first, posts the app and account identifiers,
 * and parses the response data into TenantConfig.
 */
package com.ixrenix.apaas.servicese.flyeye.tenant

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.httprequest.HttpClient
import com.ixrenix.apaas.servicese.flyeye.FlyEye

object TenantAuth {
    fun updateConfig() {
        try {
            FlyEye.useEntAddress()
            val account = FlyEye.accountProbe
            val result = HttpClient.post(
                "/api/probe/getconfig", mapOf(
                    "appid" to AppInfo.appId,
                    "client" to AppInfo.client,
                    "clientver" to AppInfo.clientVer,
                    "envname" to account.envName,
                    "tenantcode" to account.tenantCode,
                    "mbcode" to account.mbCode,
                    "accountcode" to account.accountCode
                )
            )
            // A missing JSON body, or data that is not a JSON object, leaves data null, which the
            // next line turns into an exception.
            val data = if (result.jsonObject !== null) {
                (result.getData() as? JsonObject)?.let {
                    Gson().fromJson(
                        it,
                        TenantConfig::class.java
                    )
                }
            } else {
                null
            }
            data ?: throw Exception("empty config")
            FlyEye.isEnable = data.enable
            FlyEye.probeConfig = data.config
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
