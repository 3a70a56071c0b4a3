/*
 * Serves a cached location for up to 60 seconds after the last successful fix, and otherwise asks
 * QuaroraLBSService for a new one. getLocation answers from the cache or calls doLocation, which
 * stores each good result and its time. getLocationSync only reads the cache and never starts a
 * request. A failure clears the cache and triggers one retry before the caller's failure callback
 * runs.
 */
package com.ixrenix.apaas.widget.location

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.widget.log.addLog
import android.text.TextUtils
import java.util.Date

/**
 * Location and caching
 */
internal object LocationCache {

    // 定位间隔时间 秒
    private const val maxInterval: Int = 60

    // 最大重试次数
    private const val maxRetryCount: Int = 1

    /**
     * Last location success time
     */
    var lastLocatedTime: Long = Date().time

    /**
     * Last location info
     */
    var lastLocation: LocationValue?= null

    /**
     * Get the information stored in the cache, or if the cache expires, get the positioning
     */
    fun getLocation(complete: Complete? = null) {
        if (isAvailable()) {
            // The !! relies on isAvailable returning true only when lastLocation is non-null.
            complete?.success(lastLocation!!)
        }else {
            // With a null complete the request still runs and refreshes the cache; only the
            // callback is skipped.
            doLocation(complete)
        }
    }

    /**
     * 获取定位结果，返回可能为null，只支持从缓存中取结果，没有缓存直接返回null
     */
    fun getLocationSync(): LocationValue? {
        return if (isAvailable()) {
            lastLocation
        } else {
            null
        }
    }

    /**
     * Check the availability of the information in the cache
     * Determine this by comparing the maxInterval time with the lastLocationSuccessTime
     */
    private fun isAvailable(): Boolean {
        if (lastLocation == null) {
            return false
        }
        val time = Date().time
        // Whole seconds by integer division: 59,999 ms gives 59 and is still fresh, while 60,000
        // ms gives 60 and expires.
        val intervalSeconds = (time - lastLocatedTime) / 1000
        println("间隔时间: $intervalSeconds")
        return intervalSeconds < maxInterval
    }

    private fun doLocation(complete: Complete?, retryCount: Int = 0) {
        val option = LbsOption().setScene("LocationCache-SPU")
        QuaroraLBSService.doLocation(context = ApplicationContext.context, option, object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {
                // A fix with an empty address goes into the failure path, so it clears the cache
                // and may retry like any other failure.
                if (TextUtils.isEmpty(locationInfo.address)) {
                    onLbsFailedWithDetail(LocErrorDesc.UNKOWN, "定位成功，获取地址信息失败！")
                    return
                }

                lastLocatedTime = Date().time
                lastLocation = locationInfo
                complete?.success(locationInfo)
                addLog("UltraWebView日志：定位成功 重试次数$retryCount $locationInfo")
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                lastLocation = null

                addLog("UltraWebView日志：定位失败 重试次数${retryCount} $reason")

                // With maxRetryCount 1 there are at most two attempts: retryCount 0 fails and
                // retries as 1, then 1 < 1 is false and failure is reported.
                if (retryCount < maxRetryCount) {
                    doLocation(complete, retryCount + 1)
                    return
                }

                complete?.failure(code, reason)
            }
        })
    }
}
