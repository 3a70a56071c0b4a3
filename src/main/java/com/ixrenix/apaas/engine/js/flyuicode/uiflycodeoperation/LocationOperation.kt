/*
 * Gives script code the device location. location asks the location service for a fresh fix on the
 * form page's activity and reports it through the callback. When the fix fails, it falls back to
 * the cached location. The point-distance method measures from the cached location, not from a
 * fresh fix. The callback receives a status flag (1 for success, 0 for failure), then latitude,
 * longitude, accuracy, address, an error text, and finally city, city code, province and district.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.app.Activity

import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback
import com.ixrenix.apaas.utils.ApplicationContext

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue

interface LocationOperation : BaseOperation, UIFlyCodeOperation {

    override fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int {
        return 0
    }

    override fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int {
        return 0
    }

    override fun getPointsDistanceWithCurrentLocation(latlons: List<DoubleArray>): List<Int> {
        val locationOption = LbsOption()
        val locationValue = QuaroraLBSService.getLocationCache(ApplicationContext.getContext(), locationOption)
        // Each pair is read as latitude at index 0 and longitude at index 1. The result keeps the
        // input order, and an empty input gives an empty list.
        return latlons.map { latlon ->
            LocationUtil.getDistanceBetweenTwoPoints(
                locationValue.latitude, locationValue.longitude, latlon[0], latlon[1]
            )
        }
    }

    override fun location(callback: (CurrentLocationCallback)) {
        val activity: Activity? = this.formPage2.activity
        // Reports failure at once, without starting location, when the form has no live activity.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            // 定位失败,原因:当前页面已被销毁
            callback.currentLocation(0, 0.0, 0.0, 0.0, null, "定位失败,原因:当前页面已被销毁", "", "", "", "")
            return
        }
        val locationOption = LbsOption()
        QuaroraLBSService.doLocation(activity, locationOption, object : OnLocationResultListener {
            override fun onLocationResult(locationValue: LocationValue) {
                // Status 1 with a null error text marks success.
                callback.currentLocation(
                    1,
                    locationValue.latitude,
                    locationValue.longitude,
                    locationValue.accuracy,
                    locationValue.address,
                    null,
                    locationValue.city,
                    locationValue.cityCode,
                    locationValue.province,
                    locationValue.district
                )
            }

            override fun onLocationStart() {

            }

            override fun onLocationFailed(info: String) {
                // 这里应该获取默认缓存,而不是直接通知错误
                try {
                    val locationValue = QuaroraLBSService.getLocationCache(ApplicationContext.getContext(), locationOption)
                    // A cache with either coordinate exactly 0.0 counts as empty, so the service's
                    // failure text is reported instead. For example, latitude 31.2 with longitude
                    // 0.0 still counts as missing.
                    if (locationValue.longitude != 0.0 && locationValue.latitude != 0.0) {
                        callback.currentLocation(
                            1,
                            locationValue.latitude,
                            locationValue.longitude,
                            locationValue.accuracy,
                            locationValue.address,
                            null,
                            locationValue.city,
                            locationValue.cityCode,
                            locationValue.province,
                            locationValue.district
                        )
                    } else {
                        callback.currentLocation(0, 0.0, 0.0, 0.0, null, info, "", "", "", "")
                    }
                } catch (e: Exception) {
                    // An exception while reading the cache is reported with the service's failure
                    // text, not the exception message.
                    callback.currentLocation(0, 0.0, 0.0, 0.0, null, info, "", "", "", "")
                }
            }

            override fun onLocationScan(isLocationSuccess: Boolean) {

            }
        })
    }
}
