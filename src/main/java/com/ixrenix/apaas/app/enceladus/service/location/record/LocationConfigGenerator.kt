/*
 * Rebuilds the stored passive-location config for the current user from the kx_sys_config table of
 * the offline business database. needPersistentLocation first deletes the user's existing config,
 * then copies the first passivelocateset row into PersistentLocRepository and reports whether one
 * was found. getLocationConfig later reads that stored config back.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import android.content.Context

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService

object LocationConfigGenerator {

    fun needPersistentLocation(context: Context): Boolean {
        return generateLocConfig(context)
    }

    private fun generateLocConfig(context: Context): Boolean {
        val userinfo = UserInfo.accountInfo
        //更新配置数据
        userinfo?.let { PersistentLocRepository.delUserConfig(it.mbCode) }
        if (!checkOfflineTableIsExist(context)) {
            return false
        }
        val locConfigList = mutableListOf<LocationConfigBean>()
        val sysLocationConfigList: List<Map<String, String>>?
        sysLocationConfigList = try {
            // A failed query is logged and treated like an empty table.
            exeSql2OfflineData(context, "select * from kx_sys_config")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (sysLocationConfigList != null) {
            for (locationConfig in sysLocationConfigList) {
                val syskey = locationConfig["syskey"]
                if (syskey != null && syskey == "passivelocateset") {
                    val locationConfigBean = LocationConfigBean()
                    // Needs a logged-in account at this point; a null accountInfo throws here.
                    locationConfigBean.userId = UserInfo.accountInfo!!.mbCode
                    locationConfigBean.generateTime = TrueTimeService.getTime()
                    // sysvalue is the period that FormatLbsRecGenerator reads as minutes;
                    // sysvalue1 and sysvalue2 are stored as the start and end times.
                    locationConfigBean.period = locationConfig["sysvalue"]
                    locationConfigBean.startTime = locationConfig["sysvalue1"]
                    locationConfigBean.endTime = locationConfig["sysvalue2"]
                    if (locationConfig["sysvalue3"] != null) {
                        locationConfigBean.version = locationConfig["sysvalue3"]
                    }
                    locConfigList.add(locationConfigBean)
                }
            }
        }
        // Only the first matching row is stored, even when several rows match.
        return if (locConfigList.size > 0) {
            PersistentLocRepository.addUserConfig(locConfigList[0])
            true
        } else {
            false
        }
    }

    fun getLocationConfig(mbcode: String): LocationConfigBean?{
        return PersistentLocRepository.getUserConfig(mbcode)
    }

    private fun checkOfflineTableIsExist(context: Context): Boolean {
        //检查在业务本地数据库中，是否还存在kx_sys_config表
        var rtn = true
        try {
            // Any error while checking counts as the table being absent.
            rtn = OfflineData.isTableExist("kx_sys_config")
        } catch (e: Exception) {
            rtn = false
            e.printStackTrace()
        }

        return rtn
    }

    private fun exeSql2OfflineData(context: Context, sql: String): List<Map<String, String>> {
        return OfflineData.execSelectSQL(sql) as List<Map<String, String>>
    }
}
