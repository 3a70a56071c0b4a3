/*
 * Common contract for the location backends. It covers privacy and key setup, one-shot or
 * continuous positioning with stop, and cached reads. It also covers POI, geocode and tip
 * searches, whose results come back through listeners.
 */
package com.ixrenix.apaas.lbs.location

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener

interface LocationService {
    /**
     * 更新隐私合规　校验
     */
    fun updateUserAgreePrivacy()
    /**
     * 设置地图 key
     */
    fun setApiKey(key:String)
    /**
     * 停止定位
     */
    fun stop()
    /**
     * 启动定位
     */
    fun start(listener: OnLocationResultListener?,lbsOption: LbsOption,stop:()->Any?)
    /**
     * 连续定位
     */
    fun startConsecutiveLocation(listener: OnLocationResultListener?,lbsOption: LbsOption)

    /**
     * 是否启动
     */
    fun isStarted():Boolean

    /**
     * 获取存储在进程中的定位
     */
    fun getLocationCache():LocationValue?
    /**
     * 获取缓存地址
     */
    fun getCache():LocationValue?

    fun doPoiSearch(currentPage:Int = 1, cityCode:String?, item:LocationValue?, listener: OnPoiSearchListener?)
    /**
     * Search methods return Unit, and any result reaches the caller only through the given
     * listener.
     */
    fun doPoiSearchAround(item:LocationValue?, listener: OnPoiSearchListener?)
    fun doGeoSearch(content:String?,listener: OnGeoSearchListener?)
    fun doTipSearch(content: String?, lat: Double, lon: Double, listener: OnTipSearchListener?)
    /**
     * Unlike the other searches, this one takes a non-null listener, so callers must always supply
     * one.
     */
    fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener)
}
