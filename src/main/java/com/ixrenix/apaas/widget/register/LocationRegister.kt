/*
 * Registers two JavaScript handlers on the page's bridge when constructed: one reports the device
 * location and one opens a map navigation chooser. Each getLocation call creates a fresh result
 * map and passes it to doLocation. The location listener fills that map with either a "res" entry
 * built by pack or an "error" entry with a negative code, then returns it through the callback.
 * The protocol is read through its weak reference on every call, so once the page is gone the
 * handlers answer with an error or do nothing.
 */
package com.ixrenix.apaas.widget.register

import android.content.Context

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler

import java.lang.ref.WeakReference

class LocationRegister(protocol: FunctionRegisterProtocol) : FunctionRegister(protocol) {

    init {
        // If the bridge is null at construction, neither handler is registered.
        val bridge = this.protocol.get()?.bridge
        bridge?.register("getLocation", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = this@LocationRegister.protocol.get()?.activity
                val result = mutableMapOf<String, Any?>()
                // Code -1 is returned at once when the activity is missing, finishing or
                // destroyed, so location is never started for a dead page.
                if (activity == null || activity.isFinishing || activity.isDestroyed) {
                    result["error"] = mapOf("errorCode" to -1, "errorMessage" to "定位失败，当前页面已被销毁")
                    complete?.onComplete(result)
                    return
                }
                doLocation(result, complete)
            }
        })
        bridge?.register("navigationToMap", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // With no activity this handler returns without calling complete.
                val activity = this@LocationRegister.protocol.get()?.activity ?: return
                // Missing or non-map params fall back to an empty map, so latitude, longitude and
                // address are passed on as null.
                val location = (jsParams as? Map<String, String>) ?: mutableMapOf()
                NavigationRouter.getInstance().showNavigationDialog(
                    WeakReference<Context>(activity),
                    translate("请选择"),
                    NavigationRouter.getInstance().getMapTitleWithPackageName(activity),
                    location["latitude"],
                    location["longitude"],
                    location["address"]
                )
                complete?.onComplete(null)
            }
        })
    }

    /**
     * Returns the regionid of the first level 2 or 3 row whose regionname equals the district and
     * whose namepath contains the province, or an empty string when no row matches. For example, a
     * province written X's is sent as X''s.
     */
    private fun requestRegionData(district: String, province: String): String? {
        // Quotes are doubled so location text cannot break out of the SQL literals
        val safeDistrict = district.replace("'", "''")
        val safeProvince = province.replace("'", "''")
        val excuteDistirct = "select * from pl_region where level in ('3','2') and regionname = '$safeDistrict' and namepath like '%$safeProvince%'"
        val resultSet = OfflineData.execSelectSQL(excuteDistirct)
        if (resultSet.isNotEmpty()) {
            return resultSet[0].get("regionid") as String?
        }
        return ""
    }

    private fun pack(locationInfo: LocationValue): MutableMap<String, Any?> {
        val location = mutableMapOf<String, Any?>()
        location["latitude"] = locationInfo.latitude
        location["longitude"] = locationInfo.longitude
        location["address"] = locationInfo.address
        // The SQL query runs synchronously here, so every packed location also costs one offline
        // database lookup.
        location["regionid"] = requestRegionData(locationInfo.district, locationInfo.province)
        location["country"] = locationInfo.country
        location["province"] = locationInfo.province
        location["city"] = locationInfo.city
        location["district"] = locationInfo.district
        location["street"] = locationInfo.street
        location["number"] = locationInfo.number
        location["detailaddr"] = locationInfo.detailaddr
        location["citycode"] = locationInfo.cityCode
        return location
    }

    private fun doLocation(result: MutableMap<String, Any?>, complete: CallBack?) {
        val lbsOption = LbsOption().setScene("LocationRegister")

        val locationListener = object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {
                result["res"] = pack(locationInfo)
                complete?.onComplete(result)
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                try {
                    // Permission denial maps to -2 with no cache fallback; every other failure
                    // tries the cached location first.
                    if (code === LocErrorDesc.PERMISSSION_DENIED) {
                        result["error"] = mapOf("errorCode" to -2, "errorMessage" to "定位失败，无定位权限")
                        complete?.onComplete(result)
                    } else {
                        // Fall back to the cached location when a fresh fix fails
                        val locationInfo = QuaroraLBSService.getLocationCache(ApplicationContext.context, lbsOption)
                        // A cached fix with a zero latitude or longitude, for example longitude
                        // 0.0, counts as no location and yields -4.
                        if (locationInfo == null || locationInfo.longitude == 0.0 || locationInfo.latitude == 0.0) {
                            result["error"] = mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                            complete?.onComplete(result)
                        } else {
                            result["res"] = pack(locationInfo)
                            complete?.onComplete(result)
                        }
                    }
                } catch (e: Exception) {
                    result["error"] = mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                    complete?.onComplete(result)
                }
            }
        }
        // When the activity is gone by this point, no location request starts and complete is
        // never called.
        protocol.get()?.activity?.let { QuaroraLBSService.doLocation(it, lbsOption, locationListener) }
    }
}
