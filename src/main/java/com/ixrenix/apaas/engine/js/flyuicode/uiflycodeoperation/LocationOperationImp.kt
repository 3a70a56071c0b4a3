/*
 * Supplies location features to the page's script layer as default methods on an interface that
 * combines BaseOperation with LocationOperation, using the formPage2 activity it inherits.
 * Distance queries measure from the LBS service's cached location. location() requests a fresh fix
 * and, on most failures, falls back to that cache. locationCache() reuses a stored JSON location
 * while it is young enough and otherwise calls location(). getAddressFromCoordinate()
 * reverse-geocodes a point, and region ids for all of these come from an offline SQL table; every
 * outcome is reported through CurrentLocationCallback.currentLocation with status 1 for success
 * and 0 for failure.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.translate
import java.lang.ref.WeakReference

/**
 * All members have default bodies, so an implementer only supplies what the inherited interfaces
 * require, including formPage2.
 */
interface LocationOperationImp : BaseOperation, LocationOperation {

    /**
     * Each inner array is read as index 0 latitude and index 1 longitude. The result keeps the
     * input's order and size, and every distance is measured from the same cached location.
     */
    override fun getPointsDistanceWithCurrentLocation(latlons: MutableList<DoubleArray>): MutableList<Int> {
        val lbsOption = LbsOption()
        // The !! throws if the service has no cached location, even for an empty input list, and
        // nothing here catches it.
        val locationCache =
            QuaroraLBSService.getLocationCache(
                ApplicationContext.getContext(),
                lbsOption
            )!!
        val data = mutableListOf<Int>()
        latlons.forEach {
            data.add(
                LocationUtil.getDistanceBetweenTwoPoints(
                    locationCache.latitude,
                    locationCache.longitude,
                    it[0],
                    it[1]
                )
            )
        }
        return data
    }

    override fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int {
        // Wraps the single point in a one-element list and returns element 0 of the result.
        return getPointsDistanceWithCurrentLocation(mutableListOf(doubleArrayOf(lat, lon)))[0]
    }

    override fun location(callback: CurrentLocationCallback) {

        val activity = this.formPage2.activity
        // Reports failure before any location request is started against an activity that is gone
        // or going. The arguments are status 0, zero coordinates, no address and a message, with
        // empty strings and an empty map for the rest.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            //页面已销毁
            callback.currentLocation(
                0,
                0.0,
                0.0,
                0.0,
                null,
                "定位失败,原因:${"当前页面已被销毁"}",
                "",
                "",
                "",
                "",
                emptyMap()
            )
            return
        }
        // The same option object is reused below for the cache lookup on failure, so both calls
        // carry the "UIFlycode" scene.
        val lbsOption = LbsOption()
            .setScene("UIFlycode")
        QuaroraLBSService.doLocation(
            activity,
            lbsOption,
            object : OnLocationResultListener {
                override fun onLocationResult(locationInfo: LocationValue) {
                    val lat = locationInfo.latitude
                    val lon = locationInfo.longitude
                    val address = locationInfo.address
                    val acc = locationInfo.accuracy
                    val city = locationInfo.city
                    val cityCode = locationInfo.cityCode
                    val province = locationInfo.province
                    val county = locationInfo.district
                    // The extras map adds the region id, derived from district and province, plus
                    // the address parts and the fix timestamp under "time".
                    val map = mapOf(
                        "regionid" to requestRegionData(county, province),
                        "country" to locationInfo.country,
                        "province" to province,
                        "city" to city,
                        "district" to county,
                        "street" to locationInfo.street,
                        "number" to locationInfo.number,
                        "detailaddr" to locationInfo.detailaddr,
                        "time" to locationInfo.timestamp
                    )
                    // Argument order is status, latitude, longitude, accuracy, address, error
                    // message (null on success), city, city code, province, district, extras.
                    callback.currentLocation(
                        1,
                        lat,
                        lon,
                        acc.toDouble(),
                        address,
                        null,
                        city,
                        cityCode,
                        province,
                        county,
                        map
                    )
                }

                override fun onLbsFailedWithDetail(errorDesc: LocErrorDesc, errorMssage: String?) {
                    try {
                        // A denied permission is reported at once, without trying the cached
                        // location.
                        if (errorDesc == LocErrorDesc.PERMISSSION_DENIED) {
                            //没有定位权限，直接返回错误
                            callback.currentLocation(
                                0,
                                0.0,
                                0.0,
                                0.0,
                                null,
                                errorMssage,
                                "",
                                "",
                                "",
                                "",
                                emptyMap()
                            )
                            return
                        }

                        // Every other failure falls back to the last cached location. If the cache
                        // is null, the !! throws, and the catch below turns that into a failure
                        // report.
                        val locationCache =
                            QuaroraLBSService.getLocationCache(
                                ApplicationContext.getContext(),
                                lbsOption
                            )!!
                        // A zero on either axis is treated as no usable cache, so the original
                        // error message is reported instead.
                        if (locationCache.longitude == 0.0 || locationCache.latitude == 0.0) {
                            callback.currentLocation(
                                0,
                                0.0,
                                0.0,
                                0.0,
                                null,
                                errorMssage,
                                "",
                                "",
                                "",
                                "",
                                emptyMap()
                            )
                        } else {
                            // The cached fallback reports success but passes an empty extras map,
                            // so the caller gets no region id or time on this path.
                            callback.currentLocation(
                                1,
                                locationCache.latitude,
                                locationCache.longitude,
                                locationCache.accuracy.toDouble(),
                                locationCache.address,
                                null,
                                locationCache.city,
                                locationCache.cityCode,
                                locationCache.province,
                                locationCache.district,
                                emptyMap()
                            )
                        }
                    } catch (t: Exception) {
                        // Any exception during the fallback is reported with the original LBS
                        // error message, not the exception's message.
                        callback.currentLocation(
                            0,
                            0.0,
                            0.0,
                            0.0,
                            null,
                            errorMssage,
                            "",
                            "",
                            "",
                            "",
                            emptyMap()
                        )
                    }
                }
            }
        )
    }

    /**
     * expireTime is compared against getTimeDifference, so it is in the same unit as that result,
     * which is the millisecond difference divided by 1000.
     */
    override fun locationCache(expireTime: Int, callback: CurrentLocationCallback) {
        val activity = this.formPage2.activity
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            //页面已销毁
            callback.currentLocation(
                0,
                0.0,
                0.0,
                0.0,
                null,
                "定位失败,原因:${"当前页面已被销毁"}",
                "",
                "",
                "",
                "",
                emptyMap()
            )
            return
        }
        val currentLocationCache = LocationUtil.getCurrentLocationCache(activity)
        // An empty or null stored string skips parsing and goes straight to a fresh fix.
        if (!TextUtils.isEmpty(currentLocationCache)) {
            val locationInfo: LocationValue? =
                Gson().fromJson(currentLocationCache, LocationValue::class.java)
            // The comparison is strict. For example, a difference of 90500 gives 90; with
            // expireTime 120 the cache is reused, but with expireTime 90 the check 90 < 90 fails
            // and location() is called.
            if (locationInfo != null && getTimeDifference(locationInfo.timestamp) < expireTime) {
                val lat = locationInfo.latitude
                val lon = locationInfo.longitude
                val address = locationInfo.address
                val acc = locationInfo.accuracy
                val city = locationInfo.city
                val cityCode = locationInfo.cityCode
                val privince = locationInfo.province
                val county = locationInfo.district
                val map = mapOf(
                    "regionid" to requestRegionData(county, privince),
                    "country" to locationInfo.country,
                    "province" to privince,
                    "city" to city,
                    "district" to county,
                    "street" to locationInfo.street,
                    "number" to locationInfo.number,
                    "detailaddr" to locationInfo.detailaddr,
                    "time" to locationInfo.timestamp
                )
                // Unlike location()'s cache fallback, a cache hit here reports the full extras
                // map, including regionid and time.
                callback.currentLocation(
                    1,
                    lat,
                    lon,
                    acc.toDouble(),
                    address,
                    null,
                    city,
                    cityCode,
                    privince,
                    county,
                    map
                )
                Log.e("TAG_L", "获取缓存 expireTime -> $expireTime")
            } else {
                Log.e("TAG_L", "超过有效期 重新获取定位信息")
                location(callback)
            }
        } else {
            Log.e("TAG_L", "缓存为空 重新获取定位信息")
            location(callback)
        }
    }

    /**
     * Both times are parsed as longs, and their difference is divided by 1000 with truncation
     * toward zero. A non-numeric timestamp or a null true time throws, and locationCache does not
     * catch it.
     */
    private fun getTimeDifference(itemTime: String): Int {
        val trueTime = TrueTime.getTrueTime()
        val diff: Long = trueTime!!.toLong()
        val diff2: Long = itemTime.toLong()
        return ((diff - diff2) / 1000).toInt()
    }

    /*
       获取区划id
     */
    private fun requestRegionData(county: String?, privince: String?): String {
        // A blank result is returned only when both names are missing. If one of them is present,
        // the query still runs with the other as an empty string.
        if (county.isNullOrEmpty() && privince.isNullOrEmpty()) {
            return ""
        } else {
            // single quotes are doubled so the values stay inside the SQL string literals
            val safeCounty = (county ?: "").replace("'", "''")
            val safePrivince = (privince ?: "").replace("'", "''")
            // Matches level 2 or 3 regions whose name equals the district exactly and whose name
            // path contains the province anywhere.
            val queryData =
                OfflineData.execSelectSQL("select * from pl_region where level in ('3','2') and regionname = '${safeCounty}' and namepath like '%${safePrivince}%'");
            if (queryData.isNotEmpty()) {
                // Only the first matching row is used. A missing or null regionid yields an empty
                // string.
                return ((queryData[0]) as Map<*, *>)["regionid"] as String? ?: ""
            } else {
                return ""
            }
        }
    }

    override fun getAddressFromCoordinate(
        lat: String,
        lon: String,
        callback: CurrentLocationCallback
    ) {
        // The try covers the coordinate parsing, so a non-numeric lat or lon is reported as a
        // failure carrying the exception's message.
        try {
            val ila = lat.toDouble()
            val ilo = lon.toDouble()
            QuaroraLBSService.getGeoInfo(ApplicationContext.getContext(), ila, ilo) {
                // A blank geocoded address counts as a failed lookup, even if other fields came
                // back.
                if (it.address.isBlank()) {
                    callback.currentLocation(
                        0,
                        0.0,
                        0.0,
                        0.0,
                        null,
                        "无法查询到地址",
                        "",
                        "",
                        "",
                        "",
                        emptyMap()
                    )
                } else {
                    val map = mapOf(
                        "regionid" to requestRegionData(it.district, it.province),
                        "country" to it.country,
                        "province" to it.province,
                        "city" to it.city,
                        "district" to it.district,
                        "street" to it.street,
                        "number" to it.number,
                        "detailaddr" to it.detailaddr
                    )
                    // Success echoes the parsed input coordinates rather than any the geocoder
                    // returns, and passes an empty string rather than null as the error argument.
                    callback.currentLocation(
                        1,
                        ila,
                        ilo,
                        it.accuracy.toDouble(),
                        it.address,
                        "",
                        it.city,
                        it.cityCode,
                        it.province,
                        it.district,
                        map
                    )
                }
            }
        } catch (t: Exception) {
            callback.currentLocation(
                0,
                0.0,
                0.0,
                0.0,
                null,
                t.message,
                "",
                "",
                "",
                "",
                emptyMap()
            )
        }
    }

    override fun navigationToMap(lat: String, lon: String, address: String) {
        val activity = this.formPage2.activity
        // Asks the router which map apps it can offer for this activity; that list becomes the
        // choices in the dialog.
        var mapTitleWithPackageName =
            NavigationRouter.getInstance().getMapTitleWithPackageName(activity)
        // The dialog receives the activity only through a weak reference, so it does not keep the
        // page alive.
        val weakReference = WeakReference(activity as Context);
        NavigationRouter.getInstance().showNavigationDialog(
            weakReference,
            translate("请选择"),
            mapTitleWithPackageName,
            lat,
            lon,
            address
        )
    }

    /**
     * Computes exactly what getDistanceWithCurrentLocation does, since both measure from the LBS
     * service's cached location.
     */
    override fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int {
        return getPointsDistanceWithCurrentLocation(mutableListOf(doubleArrayOf(lat, lon)))[0]
    }
}
