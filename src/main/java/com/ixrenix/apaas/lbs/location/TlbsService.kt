/*
 * Wraps the Tencent location and search SDKs behind the LocationService contract: one-shot and
 * continuous position requests, nearby POI search, keyword suggestions and reverse geocoding. Both
 * start methods call stop() first and then register one SDK listener, kept in
 * consecutiveLocListener and called on the main looper. handleResult processes each good fix on an
 * IO coroutine: it checks accuracy, fills a missing address from the cached address or from
 * geoSearch, saves the cache, and passes the result to the weakly held caller listener on the main
 * thread. Results and errors also go to probes through writeLog on many paths, and startTime
 * measures the time since the request or the last logged result. Search calls choose between
 * LocationUtil's current key pair and its default pair using the shared OVER_LIMIT flag, which
 * geoSearch sets and clears.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.param.SearchParam
import com.tencent.lbssearch.`object`.param.SuggestionParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.tencent.lbssearch.`object`.result.SuggestionResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationManagerOptions
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.lbs.log.TLbsLocationLog
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.MockLocationUtil
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.isEmptyStr
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance keeps at most one active SDK registration at a time, because every start path
 * replaces tlbsMgr and consecutiveLocListener after calling stop(). The constructor's option
 * supplies accurateMode and the continuous interval.
 */
class TlbsService(context: Context, val option: LbsOption) : LocationService {
    /**
     * Start of the current timing window in epoch milliseconds. Each logged outcome reports
     * System.currentTimeMillis() - startTime and then resets this value, so a continuous session's
     * second log covers only the gap since the first.
     */
    private var startTime: Long = 0L
    private val TAG = "LocationService_TLBS"

    /**
     * The application context is kept instead of the caller's context, so this long-lived service
     * never holds an Activity. It is also the context passed to the SDK managers, to the searches
     * and to the LocationUtil cache helpers.
     */
    private val context: Context = context.applicationContext

    /**
     * Set by the start methods and cleared by stop(); it is read elsewhere only for its SDK
     * version in log records, which falls back to "" when it is null.
     */
    internal var tlbsMgr: TencentLocationManager? = null

    /**
     * The only listener registered with the SDK. Single and continuous modes share it, so stop()
     * can remove whichever is active, and the one-shot callback compares itself against this field
     * to tell whether it has been replaced.
     */
    private var consecutiveLocListener: TencentLocationListener? = null

    /**
     * Callbacks reach the caller only through this weak reference, so a listener that nothing else
     * holds can be collected and its results dropped silently.
     */
    internal var innerListener: WeakReference<OnLocationResultListener?>? = null
    /**
     * Strong reference that keeps the caller's listener alive for the length of a request. stop()
     * clears it, and the weak reference then becomes the only link.
     */
    private var innerListenerHold: OnLocationResultListener? = null

    /**
     * Key recorded in geoSearch log records. setApiKey overwrites it, and every geoSearch call
     * replaces it with whichever key pair that call uses.
     */
    internal var apiKey = ""
    /**
     * Marks privacy consent as given in both the location manager and the map initializer,
     * unconditionally. A request result of 4 reports that consent was not set.
     */
    override fun updateUserAgreePrivacy() {
        //是否同意隐私政策
        TencentLocationManager.setUserAgreePrivacy(true)

        //同意隐私政策腾讯地图组件才可以使用
        TencentMapInitializer.setAgreePrivacy(true)
    }

    /**
     * Stores the key locally and registers it globally with the location SDK. Debug logging is
     * always switched on here.
     */
    override fun setApiKey(key: String) {
        apiKey = key
        //腾讯地图key
        TencentLocationManagerOptions.setKey(key)
        //debug true表示Demo打印更详细日志
        TencentLocationManagerOptions.setDebuggable(true)
    }


    /**
     * The probe is built lazily inside the lambda that FlyEye sends asynchronously, so the caller
     * does not wait for upload.
     */
    fun writeLog(log: TLbsLocationLog) {
        //fly eye
        FlyEye.sendProbeAsync {
            LocationProbe(log)
        }
    }

    /**
     * Single-method callback that receives an address string.
     */
    interface OnGeoResultListener {
        fun geoCodeListener(address: String)
    }

    /**
     * Requests one fresh fix. stopFunc is called once the request ends, whether it succeeds, fails
     * in the callback or is rejected synchronously, so the caller can release its own state.
     */
    override fun start(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption,
        stopFunc: () -> Any?
    ) {
        innerListener = WeakReference(listener)

        try {
            // Removes any previous registration, single or continuous, before a new listener
            // replaces consecutiveLocListener. Without this, the old listener could never be
            // removed.
            stop()
            innerListenerHold = listener
            startTime = System.currentTimeMillis()
            Log.d(TAG, "single begin ->")
            tlbsMgr = TencentLocationManager.getInstance(context)
            val request = TencentLocationRequest.create()
            // The request level, location mode and GPS settings match the continuous request, so
            // both modes produce comparable fixes. GPS is allowed but not forced first, and the
            // GPS-first timeout is 5000 ms.
            request.setRequestLevel(3)
            request.setAllowGPS(true)//允许使用gps
            request.setLocMode(10)
            request.setGpsFirst(false)///优先使用GPS,定位速度最慢，误差最小，一般只用于轨迹记录
            request.setGpsFirstTimeOut(5000)

            consecutiveLocListener = object : TencentLocationListener {
                override fun onLocationChanged(loc: TencentLocation, error: Int, reason: String?) {
                    // Every callback, successful or failed, hands the raw fix to MockLocationUtil
                    // before any other handling.
                    MockLocationUtil.setTencentLocation(loc)
                    // Error 0 means success. The branch returns early after handing off to
                    // handleResult, so the failure code below runs only for non-zero errors, with
                    // result holding "code reason".
                    val result = if (error == 0) {
                        Log.d(
                            TAG, "single->${
                                Gson().toJson(loc)
                            }"
                        )
                        // handleResult finishes on a coroutine, so stopping is deferred to its
                        // afterResponse lambda rather than done here.
                        handleResult(loc, "single", error, reason ?: "") {
                            // The teardown runs only if this listener is still the registered one.
                            // If start() was called again in the meantime, the new request's
                            // listener and manager are left untouched.
                            if (consecutiveLocListener === this) {
                                stop()
                                stopFunc()
                            } else Unit
                        }
                        return
                    } else {
                        "$error ${reason ?: ""}"
                    }
                    // The single-mode failure path reports to the listener but writes no probe,
                    // unlike the continuous failure path.
                    innerListener?.get()?.run {
                        onLocationFailed(reason)
                        onLbsFailedWithDetail(LocErrorDesc.FAILED, result)
                    }
                    // A one-shot request ends on its first failure: the listener is removed and
                    // the caller is told through stopFunc.
                    stop()
                    stopFunc()
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                    Log.d(TAG, "status update: ${name ?: ""} status:$status desc:${desc ?: ""}")
                }

            }
            // The request's synchronous return code is 0 when it is accepted. A null return, which
            // can happen only if tlbsMgr is null, is not 0 and falls into the failure branch as an
            // unknown error.
            val res = tlbsMgr?.requestSingleFreshLocation(
                request,
                this@TlbsService.consecutiveLocListener,
                Looper.getMainLooper()
            )
            // Codes 1 to 4 map to messages for missing device conditions, key authentication
            // failure, native library load failure and missing privacy consent. Any other code
            // maps to the unknown-error message.
            val errorMsg = when (res) {
                1 -> "设备缺少使用腾讯定位SDK需要的基本条件"
                2 -> "鉴权失败，请检查你的key"
                3 -> "自动加载libtencentloc.so失败"
                4 -> "未设置或未同意用户隐私"
                else -> "未知错误"
            }

            //结果上报
            if (res != 0) {
                // For example, a result of 2 produces "2 " followed by the key-failure message.
                // This detail string goes to onLbsFailedWithDetail, while onLocationFailed
                // receives only the message.
                val resultStr = "${res} $errorMsg"
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        null,
                        res,
                        errorMsg,
                        "single",
                        LocationUtil.key,
                        null,
                        System.currentTimeMillis() - startTime
                    )
                )
                // Resets the timer after the failure is logged, so any later log measures from
                // this point.
                startTime = System.currentTimeMillis()
                innerListener?.get()?.run {
                    onLocationFailed(errorMsg)
                    onLbsFailedWithDetail(LocErrorDesc.FAILED, resultStr)
                }
                // A synchronous rejection also ends the one-shot request and calls stopFunc. A
                // rejection from the callback never happens in this path.
                stop()
                stopFunc()
            }
            Log.d(TAG, "tlbs singleFreshLocation ：$res  ")
        } catch (bx: Exception) {
            bx.printStackTrace()
        }
    }

    /**
     * Removes the current SDK listener, if any, and drops the manager and the strong listener
     * hold. consecutiveLocListener itself is not cleared, so a stale one-shot callback still
     * compares equal until a new start replaces it.
     */
    override fun stop() {
        consecutiveLocListener?.let {
            tlbsMgr?.removeUpdates(it)
        }
        tlbsMgr = null
        innerListenerHold = null
    }

    /**
     * Continuous updates continue until stop() is called. Neither failures nor successes in this
     * mode unregister the listener.
     */
    override fun startConsecutiveLocation(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption
    ) {
        stop()

        startTime = System.currentTimeMillis()
        Log.d(TAG, "consecutive begin ->")
        innerListener = WeakReference(listener)
        innerListenerHold = listener
        // onLocationStart is called only in continuous mode, before the request is sent.
        listener?.onLocationStart()


        tlbsMgr = TencentLocationManager.getInstance(context)
        val request = TencentLocationRequest.create()

        // The update interval comes from the constructor's option, not from the lbsOption
        // argument. The argument does not affect this request.
        request.setInterval(option.lbsInterval.toLong())
        request.setRequestLevel(3)
        request.setAllowGPS(true) //允许使用gps
        request.setLocMode(10)
        request.setGpsFirst(false)///优先使用GPS,定位速度最慢，误差最小，一般只用于轨迹记录
        request.setGpsFirstTimeOut(5000)


        // Unlike the one-shot listener, this one never stops itself and passes no afterResponse,
        // so every callback is handled independently.
        consecutiveLocListener = object : TencentLocationListener {
            override fun onLocationChanged(loc: TencentLocation, error: Int, reason: String?) {
                MockLocationUtil.setTencentLocation(loc)
                val result = if (error == 0) {
                    Log.d(
                        TAG, "consecutive->${
                            Gson().toJson(loc)
                        }"
                    )

                    // There is no stop callback here, so handleResult only delivers and caches the
                    // fix.
                    handleResult(loc, "consecutive", error, reason ?: "")

                    return
                } else {
                    "$error ${reason ?: ""}"
                }
                // Continuous failures are logged with the failing fix and the SDK reason before
                // the listener is told. Updates keep coming after this.
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        loc,
                        error,
                        reason,
                        "consecutive",
                        LocationUtil.key,
                        null,
                        System.currentTimeMillis() - startTime
                    )
                )
                innerListener?.get()?.run {
                    onLocationFailed(reason)
                    onLbsFailedWithDetail(LocErrorDesc.FAILED, result)
                }
            }

            // Status updates are ignored in continuous mode.
            override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
            }
        }
        // Registration uses the same code-to-message mapping as start(). A rejection is reported
        // but nothing is unregistered, so the caller decides whether to stop.
        val res = tlbsMgr?.requestLocationUpdates(
            request,
            consecutiveLocListener,
            Looper.getMainLooper()
        )
        val errorMsg = when (res) {
            1 -> "设备缺少使用腾讯定位SDK需要的基本条件"
            2 -> "鉴权失败，请检查你的key"
            3 -> "自动加载libtencentloc.so失败"
            4 -> "未设置或未同意用户隐私"
            else -> "未知错误"
        }
        //结果上报
        if (res != 0) {
            val resultStr = "${res} $errorMsg"
            writeLog(
                TLbsLocationLog(
                    tlbsMgr?.version ?: "",
                    null,
                    res,
                    errorMsg,
                    "consecutive",
                    LocationUtil.key,
                    null,
                    System.currentTimeMillis() - startTime
                )
            )
            startTime = System.currentTimeMillis()
            innerListener?.get()?.run {
                onLocationFailed(errorMsg)
                onLbsFailedWithDetail(LocErrorDesc.FAILED, resultStr)
            }
        }
        Log.d(TAG, "tlbs startConsecutiveLocation ：$res ")
    }

    /**
     * Returns false whether or not a request is active.
     */
    override fun isStarted(): Boolean {
        return false
    }

    override fun getLocationCache(): LocationValue {
        return getCache()
    }

    /**
     * Reads the last fix that handleResult saved as JSON. With no cache it returns a
     * zero-coordinate value with an empty address.
     */
    override fun getCache(): LocationValue {
        //当前位置信息的缓存
        val locationCacheJsonStr = LocationUtil.getCurrentLocationCache(context)
        val item = LocationValue(0.0, 0.0, "")
        if (!TextUtils.isEmpty(locationCacheJsonStr)) {
            // The stored JSON is deserialised directly, so its fields are exactly those written by
            // saveLocationCacheToSharePre in handleResult.
            return Gson().fromJson(locationCacheJsonStr, LocationValue::class.java)
        }
        return item
    }

    /**
     * A null fix produces a zero-coordinate value whose exception text says no cached location was
     * found. Otherwise the fix is converted through packupValue.
     */
    private fun convertCachedResult(cache: TencentLocation?): LocationValue {
        var locItem = LocationValue(0.0, 0.0, "")
        if (cache != null) {
            locItem = packupValue(cache)
        } else {
            locItem.exception = "errorCode: error_info: 未能获取到缓存定位"
        }
        return locItem
    }

    //poi搜索
    override fun doPoiSearch(
        currentPage: Int,
        cityCode: String?,
        target: LocationValue?,
        listener: OnPoiSearchListener?
    ) {
        //1.关键词搜索
        val tencentSearch = if (LocationUtil.OVER_LIMIT) {
            //超出次数的key
            TencentSearch(
                context,
                LocationUtil.TXDefaultKey, LocationUtil.TXDefaultSecretKey
            )
        } else {
            // The normal path uses the configured key pair. The branch above switches to the
            // default pair once OVER_LIMIT has been set by geoSearch.
            TencentSearch(
                context,
                LocationUtil.key, LocationUtil.secretKey
            )
        }

        // The search is a nearby search around target with an empty keyword, geometric-center
        // ordering and at most 20 results. currentPage and cityCode do not change the query.
        val searchParam = SearchParam()
        searchParam.keyword("")

        //等于0时不填充categoryCode
        searchParam.getCategoryCode(false)

        //地图类型 true=几何中心点，false=建筑中心点（默认）
        searchParam.orderby(true)
        //返回结果数据条数 范围 [1,20]
        searchParam.pageSize(20)

        //中心点及半径
        val latLng = LatLng(
            target!!.latitude,
            target.longitude
        )
        //以点坐标（圆心）、半径和关键字进行周边搜索,可设置centerPoint: 设置中心点对象 Nearby 设置中心点对象
        //autoExtend: 自动扩大范围，默认false autoExtend  是否自动扩大范围,当设定范围下没有结果，自动扩大范围搜索搜索关键词，最大扩大到5000m,并控制返回数量 true = 是（默认） false = 否
        searchParam.boundary(
            SearchParam.Nearby(latLng, 5000)
                .autoExtend(false)
        )
        // Callers must handle the listener being called from the SDK's callback thread. This
        // method returns immediately after sending the request.
        tencentSearch.search(searchParam, object : HttpResponseListener<BaseObject> {
            override fun onSuccess(statusCode: Int, response: BaseObject?) {

                val lstPoi: MutableList<LocationPoiValue> =
                    ArrayList()
                // A null response returns early, so neither the listener nor the log is told.
                if (response == null) return
                // The response is cast without a type check, so any other result type would throw
                // here.
                val searchResultObject = response as SearchResultObject
                listener?.run {
                    //SearchResultObject.SearchResultData
                    val searchResultData = searchResultObject.data
                    // Null data counts as a failure with an empty message. An empty but non-null
                    // list succeeds with zero items.
                    if (searchResultData != null) {
                        for (data in searchResultData) {
                            val item = LocationPoiValue() //兼容话费以前的对象
                            val poiItem = LocationValue(
                                data.address,
                                data.title,
                                data.latLng.latitude,
                                data.latLng.longitude
                            )
                            // Province, city and district are set to empty strings, so POI results
                            // do not carry region fields even though LocationValue supports them.
                            poiItem.detailaddr = data.address
                            poiItem.poiid = data.id ?: ""
                            poiItem.province = ""
                            poiItem.city = "" //统一
                            poiItem.district = ""
                            item.title = data.title
                            item.point = poiItem
                            lstPoi.add(item)
                        }
                        // Results are delivered with a fixed second argument of 1, whatever page
                        // the caller asked for.
                        onResult(lstPoi, 1)
                    } else {
                        onFailed("")
                    }
                }
                // The log is written even when listener is null, in which case lstPoi is still
                // empty and the log records "[]".
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        null,
                        statusCode,
                        "",
                        "doPoiSearch",
                        LocationUtil.key,
                        Gson().toJson(lstPoi)
                    )
                )
            }

            // Failures log the status and message first and then pass the message, or "" if it is
            // null, to the listener.
            override fun onFailure(statusCode: Int, message: String?, failedResponse: Throwable?) {
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        null,
                        statusCode,
                        message,
                        "doPoiSearch",
                        LocationUtil.key
                    )
                )
                listener?.onFailed(message ?: "")
            }
        })
    }

    //输入联想搜索
    override fun doTipSearch(
        keyWord: String?,
        latitude: Double,
        longitude: Double,
        listener: OnTipSearchListener?
    ) {
        // A null or empty keyword returns without calling the listener or writing a log.
        if (keyWord == null || keyWord.isEmptyStr()) return
        val tencentSearch = if (LocationUtil.OVER_LIMIT) {
            //超出次数的key
            TencentSearch(
                context,
                LocationUtil.TXDefaultKey, LocationUtil.TXDefaultSecretKey
            )
        } else {
            TencentSearch(context, LocationUtil.key, LocationUtil.secretKey)
        }
        // Suggestions are searched nationwide. The latitude and longitude parameters are not used
        // in the query.
        val searchParam = SuggestionParam()
        //搜索关键词
        searchParam.keyword(keyWord)
        //限制城市范围
        searchParam.region("全国")

        tencentSearch.suggestion(searchParam, object : HttpResponseListener<BaseObject> {
            override fun onSuccess(statusCode: Int, response: BaseObject?) {

                val locationItems: MutableList<LocationValue> =
                    ArrayList()
                // Unlike doPoiSearch, a null response here calls onFailed("") and still falls
                // through to write a log with an empty list.
                if (response == null) {
                    listener?.onFailed("")
                } else {
                    val searchResultObject = response as SuggestionResultObject
                    listener?.run {

                        //SuggestionResultObject.SuggestionData
                        for (data in searchResultObject.data) {
                            //获取到地址信息
                            val LatLng = data.latLng
                            // Suggestions without coordinates are skipped, so the delivered list
                            // may be shorter than the SDK's data.
                            if (LatLng == null) {
                                continue
                            }
                            val item = LocationValue(
                                data.address,
                                data.title,
                                LatLng.latitude,
                                LatLng.longitude
                            )
                            // district holds the full address and detailaddr is the address
                            // followed directly by the title. For example, address "X Rd" with
                            // title "Y Mall" gives "X RdY Mall".
                            item.district = data.address
                            item.detailaddr = data.address + data.title
                            locationItems.add(item)
                        }

                        // onResult is called even when every suggestion was skipped, delivering an
                        // empty list instead of a failure.
                        onResult(locationItems)
                    }
                }

                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        null,
                        statusCode,
                        "",
                        "doTipSearch",
                        LocationUtil.key,
                        Gson().toJson(locationItems)
                    )
                )
            }


            override fun onFailure(statusCode: Int, message: String, failedResponse: Throwable?) {
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        null,
                        statusCode,
                        message,
                        "doTipSearch",
                        LocationUtil.key
                    )
                )
                listener?.onFailed(message)
            }

        })
    }

    //坐标逆地址解析
    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener) {
        // Reverse-geocodes one point for the caller, with nearby POIs requested. Unlike geoSearch,
        // it does not react to an over-limit response or change keys.
        val tencentSearch = if (LocationUtil.OVER_LIMIT) {
            //超出次数的key
            TencentSearch(
                context,
                LocationUtil.TXDefaultKey, LocationUtil.TXDefaultSecretKey
            )
        } else {
            TencentSearch(context, LocationUtil.key, LocationUtil.secretKey)
        }
        val location = LatLng(lat, lon)
        // The POI lookup uses a 1000 m radius, a fixed category list and policy 2, the same
        // options that geoSearch uses with POIs turned off.
        tencentSearch.geo2address(
            Geo2AddressParam(location).getPoi(true)
                .setPoiOptions(
                    Geo2AddressParam.PoiOptions().setRadius(1000)
                        .setCategorys("公司企业", "机构团体", "购物", "地名地址", "房产小区")
                        .setPolicy(2)
                ),
            object : HttpResponseListener<BaseObject> {
                override fun onSuccess(statusCode: Int, response: BaseObject?) {
                    // A null response returns without calling the listener, so the caller gets no
                    // result in that case.
                    if (response == null) return
                    val resObj = (response as Geo2AddressResultObject).result
                    // The result keeps the query coordinates, not coordinates from the response,
                    // and takes its address from the service's address field.
                    val item = LocationValue(lat, lon, resObj.address)
                    item.country = resObj.address_component.nation
                    item.province = resObj.address_component.province
                    item.city = resObj.address_component.city
                    item.cityCode = ""
                    item.district = resObj.address_component.district
                    // poiname takes the service's recommended formatted address instead of a POI
                    // name.
                    item.poiname = resObj.formatted_addresses.recommend
                    item.street = resObj.address_component.street
                    //详细地址去掉省市区
                    item.detailaddr = resObj.address
                        .replace(resObj.address_component.province, "")
                        .replace(resObj.address_component.city, "")
                        .replace(resObj.address_component.district, "")
                    // The listener is called before the log is written, so an exception thrown by
                    // the listener skips the log.
                    listener.onResult(item)
                    writeLog(
                        TLbsLocationLog(
                            tlbsMgr?.version ?: "",
                            null,
                            statusCode,
                            "",
                            "geoPointSearch",
                            LocationUtil.key,
                            Gson().toJson(item)
                        )
                    )
                }

                override fun onFailure(statusCode: Int, message: String, failedResponse: Throwable?) {
                    writeLog(
                        TLbsLocationLog(
                            tlbsMgr?.version ?: "",
                            null,
                            statusCode,
                            message,
                            "geoPointSearch",
                            LocationUtil.key
                        )
                    )
                    // Failures still go to onResult, as a value with the query coordinates, an
                    // empty address and the message as the fourth constructor argument. Callers
                    // must inspect that value to tell success from failure.
                    listener.onResult(LocationValue(lat, lon, "", message))
                }
            })
    }

    /**
     * Does nothing and never calls the listener.
     */
    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {
    }

    //周边poi搜索
    override fun doPoiSearchAround(
        target: LocationValue?,
        listener: OnPoiSearchListener?
    ) {
    }


    /**
     * Shared success handler for both modes. type labels the log records, and afterResponse runs
     * on the main thread after delivery, or after rejection in accurate mode. It always runs, so
     * single mode always ends.
     */
    private fun handleResult(
        locResult: TencentLocation,
        type: String,
        error: Int = 0,
        reason: String = "",
        afterResponse: (() -> Any?)? = null
    ) {
        // Runs on an IO coroutine because geoSearch may block on a network round-trip. startTime
        // and the cache are therefore updated off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            //对结果进行异常检测
            if (option.accurateMode && !isLbsResultValid(locResult)) {
                // Both listener calls are switched to the main thread, matching the thread of the
                // SDK callbacks that report failures.
                withContext(Dispatchers.Main) {
                    innerListener?.get()?.run {
                        onLocationFailed("定位类型是: ${locResult.getProvider()} 定位偏差大于: ${locResult.getAccuracy()}")
                    }
                    innerListener?.get()?.run {
                        onLbsFailedWithDetail(
                            LocErrorDesc.INVALID,
                            "定位类型是: ${locResult.getProvider()} 定位偏差大于: ${locResult.getAccuracy()}"
                        )
                    }
                }
                writeLog(
                    TLbsLocationLog(
                        tlbsMgr?.version ?: "",
                        locResult,
                        error,
                        "定位类型是: ${locResult.getProvider()} 定位偏差大于: ${locResult.getAccuracy()}",
                        type,
                        LocationUtil.key,
                        null,
                        System.currentTimeMillis() - startTime
                    )
                )
                startTime = System.currentTimeMillis()
                withContext(Dispatchers.Main) {
                    afterResponse?.invoke()
                }
                return@launch
            }

            // After this, result.timestamp holds the fix's own time. Both caching branches below
            // overwrite it with TrueTime before saving.
            val result = packupValue(locResult)
            // A fix with a blank address needs an address from somewhere else: the cache when the
            // fix is near the cached point, or reverse geocoding otherwise.
            if (result.address.isBlank()) {
                val distanceWithCachePoint = LocationUtil.getDistanceWithCachePoint(
                    context,
                    result.latitude,
                    result.longitude
                )

                // For example, a fix 30 m from the cached point reuses the cached address and
                // skips the network call, while 120 m triggers geoSearch. Cache reuse does not
                // rewrite either cache entry.
                if (distanceWithCachePoint in 0..50) {
                    result.address = LocationUtil.getCurrentLocationAddress(context)
                } else {
                    // geoSearch suspends this coroutine until its request finishes. On failure it
                    // returns its default LocationGeoValue, and those fields are copied over the
                    // fix's own region fields.
                    val geoResult = geoSearch(context, result.latitude, result.longitude)
                    result.address = geoResult.address
                    result.province = geoResult.province
                    result.city = geoResult.city
                    result.district = geoResult.district
                    result.timestamp = TrueTime.getTrueTime()
                    // Two cache entries are written: the full JSON, which getCache reads, and the
                    // point-and-address record used by the distance check above.
                    LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(result))

                    LocationUtil.saveLocationToSharePre(
                        context,
                        result.latitude,
                        result.longitude,
                        result.accuracy,
                        result.address,
                        "tencent"
                    )
                }
            } else {
                result.timestamp = TrueTime.getTrueTime()
                LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(result))

                LocationUtil.saveLocationToSharePre(
                    context,
                    result.latitude,
                    result.longitude,
                    result.accuracy,
                    result.address,
                    "tencent"
                )
            }

            // The properties are built from a log record without error fields, so the delivered
            // result carries the SDK version, fix details, type and key but no timing.
            result.properties = TLbsLocationLog(
                tlbsMgr?.version ?: "",
                locResult,
                null,
                null,
                type,
                LocationUtil.key
            ).toProperties().toMutableMap()

            // Delivery and afterResponse share one main-thread block, so in single mode the
            // listener always sees the result before stop() and stopFunc run.
            withContext(Dispatchers.Main) {
                innerListener?.get()?.let {
                    it.onLocationResult(result)
                }
                afterResponse?.invoke()
            }
            // The log is written after delivery, so its elapsed time includes address lookup and
            // delivery.
            writeLog(
                TLbsLocationLog(
                    tlbsMgr?.version ?: "",
                    locResult,
                    error,
                    reason,
                    type,
                    LocationUtil.key,
                    null,
                    System.currentTimeMillis() - startTime
                )
            )
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * The limit depends on the provider: gps up to 100, wifi up to 200, network up to 1000, and
     * 500 for any other or null provider. For example, a gps fix with accuracy 150 fails, while a
     * wifi fix with 150 passes.
     */
    private fun isLbsResultValid(locResult: TencentLocation): Boolean {
        return when (locResult.getProvider() ?: "") {
            "gps" -> locResult.getAccuracy() <= 100
            "wifi" -> locResult.getAccuracy() <= 200
            "network" -> locResult.getAccuracy() <= 1000
            else -> locResult.getAccuracy() <= 500
        }
    }

    /**
     * Copies the SDK fix into a LocationValue, using "" for every missing text field. address and
     * detailaddr both join the SDK address and name with no separator, so a fix with neither has a
     * blank address.
     */
    private fun packupValue(locResult: TencentLocation): LocationValue {
        val result = LocationValue(
            locResult.getLatitude(),
            locResult.getLongitude(),
            "${locResult.getAddress() ?: ""}${locResult.getName() ?: ""}"
        )

        result.country = locResult.getNation() ?: ""
        result.province = locResult.getProvince() ?: ""
        result.city = locResult.getCity() ?: ""
        result.cityCode = locResult.getCityCode() ?: ""
        result.district = locResult.getDistrict() ?: ""
        result.street = locResult.getStreet() ?: ""
        result.number = locResult.getStreetNo() ?: ""
        // The fix's time is stored as a string of the SDK's numeric time value.
        result.timestamp = locResult.getTime().toString()
        result.altitude = locResult.getAltitude()
        result.accuracy = locResult.getAccuracy()
        result.bearing = locResult.getBearing()
        result.detailaddr = "${locResult.getAddress() ?: ""}${locResult.getName() ?: ""}"
        result.poiname = locResult.getName() ?: ""
        return result
    }

    //逆地址解析
    suspend fun geoSearch(context: Context, latitude: Double, longitude: Double): LocationGeoValue {
        //1.判断缓存的时间是否是今天
        //2.判断是否超出调用限制
        //sp 获取上一次超出的时间
        val overLimitTime = LocationUtil.getLocationOverLimitTime(context)
        // Dates are compared as formatted day strings, so any over-limit time recorded on an
        // earlier day counts as expired.
        val currentTimeStr = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
        if (!TextUtils.isEmpty(overLimitTime)) {
            val overTimeDate = overLimitTime.formatTimestamp(DateFormat.yMd)
            // When the recorded over-limit day is not today, the config is reloaded and OVER_LIMIT
            // is cleared, so this call and later searches start from the configured key again.
            if (overTimeDate != currentTimeStr) {
                //超出限制两次重置默认key
                //重新定义超过API调用频次限制的常量
                QuaroraLBSService.initConfig(context)
                //判断下次进入是否是应用默认的key
                LocationUtil.OVER_LIMIT = false
            }
        }

        // The latch turns the callback into a result for this coroutine. await() blocks the
        // calling thread, which in handleResult is an IO dispatcher thread.
        val countDownLatch = CountDownLatch(1)
        var errorCode = 0
        var errorMsg = ""
        // This starts as a default value, which is returned unchanged if the wait is interrupted
        // before either callback sets it.
        var geoValue = LocationGeoValue()

        val tencentSearch = if (LocationUtil.OVER_LIMIT) {
            apiKey = LocationUtil.TXDefaultKey
            TencentSearch(
                context,
                LocationUtil.TXDefaultKey, LocationUtil.TXDefaultSecretKey
            )

        } else {
            apiKey = LocationUtil.key
            TencentSearch(
                context,
                LocationUtil.key, LocationUtil.secretKey
            )
        }

        val location = LatLng(
            latitude,
            longitude
        )
        // The request asks for no POIs but still passes the 1000 m POI options that geoPointSearch
        // uses.
        tencentSearch.geo2address(
            Geo2AddressParam(location).getPoi(false)
                .setPoiOptions(
                    Geo2AddressParam.PoiOptions().setRadius(1000)
                        .setCategorys("公司企业", "机构团体", "购物", "地名地址", "房产小区")
                        .setPolicy(2)
                ),
            object : HttpResponseListener<BaseObject> {
                // Region names come from ad_info here, while geoPointSearch reads them from
                // address_component.
                override fun onSuccess(statusCode: Int, response: BaseObject) {
                    val baseObj = response as Geo2AddressResultObject
                    writeLog(
                        TLbsLocationLog(
                            tlbsMgr?.version ?: "",
                            null,
                            statusCode,
                            "",
                            "geoSearch",
                            apiKey,
                            Gson().toJson(baseObj.result)
                        )
                    )
                    val resObj = baseObj.result
                    geoValue = LocationGeoValue(
                        resObj.address,
                        resObj.ad_info.province,
                        resObj.ad_info.city,
                        resObj.ad_info.district
                    )
                    Log.e(TAG, "geo ${Gson().toJson(geoValue)}")
                    // countDown happens only after geoValue is assigned, so the waiting thread
                    // sees the finished value.
                    countDownLatch?.countDown()
                }

                override fun onFailure(
                    statusCode: Int,
                    message: String,
                    failedResponse: Throwable?
                ) {
                    Log.e(TAG, "geo $statusCode $message")
                    errorCode = statusCode
                    errorMsg = message
                    writeLog(
                        TLbsLocationLog(
                            tlbsMgr?.version ?: "",
                            null,
                            statusCode,
                            message,
                            "geoSearch",
                            apiKey
                        )
                    )
                    geoValue.errorCode = statusCode
                    geoValue.errorMessage = message
                    countDownLatch?.countDown()
                }

            })
        try {
            // InterruptedException is caught and the method continues with whatever geoValue holds
            // at that point.
            countDownLatch?.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        Log.e(TAG, "errorCode  $errorCode")
        // The code treats status 121 as the over-limit case. Any other outcome, success or
        // failure, is returned as is.
        if (errorCode != 121) {
            return geoValue
        }
        //超出限制一次，记录时间，切换key
        //修改静态参数调用key
        LocationUtil.OVER_LIMIT = true
        // This stops the retry chain. A 121 on the default key sets OVER_LIMIT but returns the
        // failure instead of calling itself again.
        if (apiKey == LocationUtil.TXDefaultKey) return geoValue
        // The saved time is today's, so the recursive call's day check leaves OVER_LIMIT set and
        // that call uses the default key.
        LocationUtil.saveLocationOverTImeSharePre(context, TrueTimeService.getTrueTime())
        // This changes the shared LocationUtil key pair, so later searches and log records in this
        // class also use the default key, not only this retry.
        LocationUtil.key = LocationUtil.TXDefaultKey
        LocationUtil.secretKey = LocationUtil.TXDefaultSecretKey
        delay(1000)
        val result = geoSearch(context, latitude, longitude)

        return result
    }

}
