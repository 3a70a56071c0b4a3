/*
 * Registers a getLocation handler on the host's JavaScript bridge when constructed, and answers
 * each call with one map passed to the CallBack. The map holds either res, built by pack, or error
 * with an errorCode and errorMessage. If the host Activity is gone, finishing or destroyed, the
 * call ends with code -1 and no location request is made. Permission denial gives -2. Other
 * failures fall back to the SDK's cached location and give -4 when none is usable.
 */
package com.ixrenix.apaas.android.lightform.register

import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext

class LocationRegister(protocol: FunctionRegisterProtocol): FunctionRegister(protocol) {
    init {
        this.protocol.get()?.bridge?.register("getLocation", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Read through the weak reference on each call, so a collected host also counts as
                // destroyed.
                val activity = this@LocationRegister.protocol.get()?.activity
                // 首先，判断当前页面是否已销毁
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    val result = mutableMapOf<String, Any>()
                    result["error"] = mapOf("errorCode" to -1, "errorMessage" to "定位失败，当前页面已被销毁")
                    complete?.onComplete(result)
                } else {
                    val result = mutableMapOf<String, Any>()
                    doLocation(result, complete)
                }
            }
        })
    }

    /**
     * 根据区县名称、城市/省份名称查询区县regionid
     */
    private fun requestRegionData(district: String?, province: String?): String? {
        // 转义单引号，避免拼接SQL时被注入
        val realSql = "select * from pl_region where level " +
                "in ('3','2') and regionname = '" + district?.replace("'", "''") + "'" +
                " and namepath like '%" + (province ?: "").replace("'", "''") + "%'"
        // The query matches level 3 or 2 regions named exactly as the district whose namepath
        // contains the province. Only the first row is used, and no rows yield an empty string.
        val list = OfflineData.execSelectSQL(realSql)
        return if (list.isNotEmpty()) list[0]["regionid"] as String? else ""
    }

    fun pack(locationInfo: LocationValue): MutableMap<String, Any?> {
        val res = mutableMapOf<String, Any?>()
        res["latitude"] = locationInfo.latitude
        res["longitude"] = locationInfo.longitude
        res["address"] = locationInfo.address
        res["accuracy"] = locationInfo.accuracy
        res["city"] = locationInfo.city
        res["cityCode"] = locationInfo.cityCode
        res["province"] = locationInfo.province
        res["district"] = locationInfo.district
        res["country"] = locationInfo.country
        // Unlike the other fields, this one comes from the offline region table rather than from
        // the SDK result.
        res["regionid"] = requestRegionData(locationInfo.district, locationInfo.province)
        res["poiname"] = locationInfo.poiname
        res["detailaddr"] = locationInfo.detailaddr
        return res
    }

    private fun doLocation(result: MutableMap<String, Any>, complete: CallBack?) {
        // 底层SDK定位需要的参数
        val option = LbsOption()
            .setScene("轻表单")
        // If the Activity is gone by now, no request is made and complete is never called.
        protocol.get()?.activity?.let {
            QuaroraLBSService.doLocation(it, option, object: OnLocationResultListener {
                override fun onLocationResult(locationInfo: LocationValue) {
                    // Unlike LocationCache, a result with an empty address is returned as is and
                    // nothing is cached.
                    result["res"] = pack(locationInfo)
                    complete?.onComplete(result)
                }

                override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                    try {
                        if (code == LocErrorDesc.PERMISSSION_DENIED) { // 无定位权限
                            result["error"] = mapOf("errorCode" to -2, "errorMessage" to "定位失败，无定位权限")
                            complete?.onComplete(result)
                        } else { // 定位失败，获取不到GPS信号或者其他错误则获取上次定位的结果
                            val lastCacheLocationInfo =
                                QuaroraLBSService.getLocationCache(ApplicationContext.context, option)
                            // A zero longitude or latitude counts as no cached fix, so the caller
                            // gets -4 instead of coordinates at 0.
                            if (lastCacheLocationInfo == null || lastCacheLocationInfo.longitude == 0.0 || lastCacheLocationInfo.latitude == 0.0) {
                                result["error"] = mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                                complete?.onComplete(result)
                            } else {
                                result["res"] = pack(lastCacheLocationInfo)
                                complete?.onComplete(result)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from the cache lookup or from pack, including the region
                        // query, also ends as -4, so the callback is still called.
                        result["error"] = mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                        complete?.onComplete(result)
                    }
                }
            })
        }
    }
}
