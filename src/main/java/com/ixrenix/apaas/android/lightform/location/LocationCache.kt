/*
 * Keeps the last location that came with a non-empty address in a process-wide singleton and
 * serves it while it is under one minute old. getLocation answers from the cache, or it starts
 * doLocation, which asks QuaroraLBSService using the application context and stores the result and
 * its time on success. A failure, or a result with no address, clears the cache and retries once
 * before reporting failure to the Complete callback. getLocationSync only reads the cache and
 * never starts a request.
 */
package com.ixrenix.apaas.android.lightform.location

import android.text.TextUtils
import com.ixrenix.apaas.android.lightform.log.addLog
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import java.util.Date

/**
 * 封装自己的定位功能，这里做缓存（缓存有效期为1分钟，超过1分钟再重新触发定位）
 */

object LocationCache {
    /**
     * Seconds. isAvailable compares whole elapsed seconds, so 59999 ms gives 59 and is still
     * valid, while 60000 ms gives 60 and is not.
     */
    private val maxInterval = 1 * 60 //最长间隔时间（s）
    /**
     * With 1, doLocation runs at most twice: first with retryCount 0, then with 1.
     */
    private val maxRetryCount = 1 //最大重试次数
    internal var lastLocatedTime = Date().time //上次定位成功的时间
    internal var lastLocation: LocationValue? = null //上次定位成功的位置

    /**
     * 获取定位信息
     */
    fun getLocation(complete: Complete? = null) {
        if (isAvailable()) {
            complete?.success(lastLocation!!)
        } else {
            doLocation(complete)
        }
    }

    /**
     * 获取定位信息
     */
    fun getLocationSync(): LocationValue? {
        return if (isAvailable()) lastLocation else null
    }


    /**
     * 判断缓存是否还有效
     */
    private fun isAvailable(): Boolean {
        if (lastLocation == null) {
            return false
        }
        val interval = (Date().time - lastLocatedTime) / 1000
        println("间隔时间: $interval")
        return (interval < maxInterval)
    }

    /**
     * 定位
     */
    internal fun doLocation(complete: Complete? = null, retryCount: Int = 0) {
        // 底层SDK定位需要的参数
        val option = LbsOption()
            .setScene("LocationCache")
        QuaroraLBSService.doLocation(ApplicationContext.context, option, object : OnLocationResultListener{
            override fun onLocationResult(locationInfo: LocationValue) {
                if (TextUtils.isEmpty(locationInfo.address)) {
                    onLbsFailedWithDetail(LocErrorDesc.UNKOWN, "定位成功，获取地址信息失败！") // 重试
                    return
                }

                lastLocatedTime = Date().time
                lastLocation = locationInfo
                complete?.success(locationInfo)

                addLog("轻表单日志：定位成功 重试次数" + retryCount + " " + locationInfo)
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                // Clearing here also makes getLocationSync return null until the next successful
                // location.
                lastLocation = null
                addLog("轻表单日志：定位失败 重试次数" + retryCount + " " + reason)
                if (retryCount < maxRetryCount) {
                    doLocation(complete, retryCount + 1)
                } else {
                    complete?.failure(code, reason)
                }
            }
        })
    }
}
