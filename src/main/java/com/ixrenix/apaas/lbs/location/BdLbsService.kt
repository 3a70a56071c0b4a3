/*
 * Wraps the Baidu location and map-search SDKs behind the LocationService interface. start and
 * startConsecutiveLocation each replace the single LocationClient held in mLbsClient and send
 * every fix into handleResult. handleResult runs on an IO coroutine and filters the fix. It then
 * finds an address from the SDK, from a cached address within 50 m, or from a blocking reverse
 * geocode in geoSearch. It caches the result unless a mixed mode is set, and calls the listener on
 * Main. The POI, suggestion and reverse-geocode searches each create a one-shot SDK search object
 * that is destroyed inside its own callback. Every outcome is logged through writeLog with the
 * shared currentKey, reGeocodeFrom and startTime.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.google.gson.Gson
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.log.BDLocationLog
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.isEmptyStr

import java.util.concurrent.CountDownLatch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds at most one LocationClient at a time, because both start methods call stop before creating
 * a new one.
 */
class BdLbsService(val context: Context, val option: LbsOption) : LocationService {
    /**
     * Current client, or null after stop. Its version string goes into every log entry, and "" is
     * logged when it is null.
     */
    var mLbsClient: LocationClient? = null

    /**
     * Log tag used by every Log call in this class.
     */
    var TAG = "LocationService_BD"

    /**
     * The key most recently handed to both SDKs by setApiKey. It stays empty until then and is
     * copied into every log entry.
     */
    var currentKey = ""

    /**
     * Source label that is logged and saved with the cache. It starts as "baidu" but is
     * overwritten in handleResult when a cached address is reused, so later logs and saves carry
     * that stored label.
     */
    var reGeocodeFrom = "baidu"

    /**
     * Set when location starts and reset after each handled fix, so the logged duration in
     * continuous mode is the time since the previous fix.
     */
    private var startTime = 0L

    /**
     * locType codes that resultValid rejects whatever the coordinates are.
     */
    private val resultError =
        arrayOf(
            0, 62, 63,
            67, 68,
            69, 71,
            70, 505,
            162, 167
        )

    /**
     * Records privacy consent for both the location client and the map SDK, sets GCJ02 as the map
     * SDK coordinate type, and then initializes with the application context.
     */
    override fun updateUserAgreePrivacy() {
        LocationClient.setAgreePrivacy(true)
        SDKInitializer.setAgreePrivacy(ApplicationContext.context, true)
        SDKInitializer.setCoordType(CoordType.GCJ02)
        SDKInitializer.initialize(ApplicationContext.context)
    }

    override fun setApiKey(key: String) {
        // In the AMAP_BD_MIX and TLBS_BD_MIX modes the passed key is ignored and
        // LocationUtil.BDDefaultKey is used. Any other mode uses the given key as is.
        currentKey = if (option.locationType != QuaroraLBSType.AMAP_BD_MIX && option.locationType != QuaroraLBSType.TLBS_BD_MIX) {
            key
        } else {
            LocationUtil.BDDefaultKey
        }
        // The same key goes to the location client and the map SDK, and the SDK is then
        // initialized again with it.
        LocationClient.setKey(currentKey)
        SDKInitializer.setApiKey(currentKey)
        SDKInitializer.initialize(ApplicationContext.context)
    }

    /**
     * Does nothing beyond clearing the field when no client exists. After this call isStarted
     * returns false.
     */
    override fun stop() {
        mLbsClient?.stop()
        mLbsClient = null
    }

    /**
     * The probe is built lazily inside the lambda passed to FlyEye.sendProbeAsync.
     */
    fun writeLog(log: BDLocationLog) {
        FlyEye.sendProbeAsync { LocationProbe(log) }
    }

    override fun doPoiSearchAround(item: LocationValue?, listener1: OnPoiSearchListener?) {

    }

    /**
     * Searches POIs near item within 5000 m with an empty keyword, asking for page 0 with 20
     * entries. item must not be null, because item!! throws before any search is sent.
     */
    override fun doPoiSearch(currentPage: Int, cityCode: String?,item: LocationValue?, listener: OnPoiSearchListener?) {
        val mSearch = PoiSearch.newInstance()
        mSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(poiResult: PoiResult?) {
                val locValues: MutableList<LocationPoiValue> = ArrayList()
                // A null result or a null allPoi list gives onFailed(""). When the result is
                // present but the listener is null, nothing is delivered and an empty list is
                // logged.
                if (poiResult != null && poiResult.allPoi != null) {
                    listener?.let {
                        // A POI with a null address gets an empty address here.
                        for (poi in poiResult.allPoi!!) {
                            val poiValue = LocationPoiValue()
                            val addr = poi.address ?: "";
                            val latLng = poi.location;
                            val poiname = poi.name;
                            val lat = latLng.latitude
                            val lon = latLng.longitude
                            val bdLoc = LocationValue(addr, poiname, lat, lon)
                            // The constructor gets "" for a null address, but detailaddr takes the
                            // raw poi.address, which can be null.
                            bdLoc.detailaddr = poi.address;
                            bdLoc.poiid = poi.uid ?: ""
                            // Province, city and district are left empty because the nearby-search
                            // POI entries are not mapped to them here.
                            bdLoc.province = "";
                            bdLoc.city = "";
                            bdLoc.district = "";
                            poiValue.title = poi.name;
                            poiValue.point = bdLoc;
                            locValues.add(poiValue);
                        }
                        // Every successful delivery passes 1 as the second argument.
                        listener.onResult(locValues, 1)
                    }
                } else {
                    listener?.onFailed("")
                }
                var errorValue: Int? = null
                val errorName: String
                // When poiResult is null, error is null and errorName becomes the string "null"
                // through Kotlin's nullable toString.
                val error = poiResult?.error
                if (error != null) {
                    errorValue = error.ordinal;
                    errorName = error.toString();
                } else {
                    errorValue = null;
                    errorName = error.toString();
                }
                Log.e(TAG, "doPoiSearch $errorValue "+" $errorName")
                // No fix is involved, so a fresh BDLocation goes into the log together with the
                // JSON of the list, which is "[]" on failure.
                writeLog(
                    BDLocationLog(mLbsClient?.version ?: "", BDLocation(), "doPoiSearch", currentKey, reGeocodeFrom, Gson().toJson(locValues))
                )
                // Destroyed after the callback has run, so each PoiSearch instance serves exactly
                // one request.
                mSearch.destroy()
            }

            override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
                Log.e(TAG, "onGetPoiDetailResult " + Gson().toJson(poiDetailSearchResult))
            }

            override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
            }

            override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
            }
        })
        mSearch.searchNearby(
            PoiNearbySearchOption().location(LatLng(item!!.latitude, item!!.longitude))
                .radius(5000)
                .keyword("")
                .pageNum(0)
                .pageCapacity(20)
        )
    }

    override fun doGeoSearch(content: String?, listener1: OnGeoSearchListener?) {

    }

    /**
     * A null or empty keyword returns without any callback. A null result calls onFailed(""). A
     * result with a missing or empty suggestion list calls no listener method.
     */
    override fun doTipSearch(keyWord: String?, lat: Double, lng: Double, listener1:OnTipSearchListener?) {
        if (keyWord == null || keyWord.isEmptyStr()) {
            return
        }
        // Nullable so that the callback can release the instance and clear the reference after
        // destroy.
        var mSuggestionSearch: SuggestionSearch? = SuggestionSearch.newInstance()
        mSuggestionSearch!!.setOnGetSuggestionResultListener(OnGetSuggestionResultListener { suggestionResult ->
            Log.e(TAG,"doTipSearch" + (suggestionResult?.error?.ordinal?.toString() ?: "") + "  " + (suggestionResult?.error?.name?.toString() ?: ""))
            val locValues: MutableList<LocationValue> = ArrayList()
            if (suggestionResult == null) {
                listener1?.onFailed("")
            } else if (listener1 != null && suggestionResult.allSuggestions != null) {
                if (suggestionResult.allSuggestions.isNotEmpty()) {
                    for (poi in suggestionResult.allSuggestions) {
                        // 没有坐标的Poi直接跳过
                        if (poi.pt == null) {
                            continue
                        }
                        // Typed as a non-null String, so a suggestion whose address is null fails
                        // here.
                        val addr: String = poi.address
                        val poiname = poi.key
                        val lat = poi.pt.latitude
                        val lon = poi.pt.longitude
                        val bdLoc = LocationValue(addr, poiname, lat, lon)
                        bdLoc.district = poi.district
                        bdLoc.detailaddr = poi.address
                        locValues.add(bdLoc)
                    }
                    // Can be an empty list when every suggestion lacked coordinates.
                    listener1.onResult(locValues)
                }
            }
            // Written for every callback, including a null result, with the JSON of whatever was
            // collected.
            writeLog(
                BDLocationLog(mLbsClient?.version ?: "", BDLocation(), "doTipSearch", currentKey,reGeocodeFrom,Gson().toJson(locValues))
            )
            try {
                if (mSuggestionSearch != null) {
                    mSuggestionSearch!!.destroy()
                    mSuggestionSearch = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // 搜索内容
        mSuggestionSearch!!.requestSuggestion(SuggestionSearchOption()
            .city("全国")
            .keyword(keyWord)
        )
    }

    /**
     * True only while a client exists and that client reports itself started.
     */
    override fun isStarted(): Boolean {
        return mLbsClient != null && mLbsClient!!.isStarted
    }

    /**
     * Delegates to getCache, which never returns null.
     */
    override fun getLocationCache(): LocationValue? {
        return getCache()
    }

    override fun getCache(): LocationValue {
        // Reads the JSON that handleResult stores through
        // LocationUtil.saveLocationCacheToSharePre.
        val currentLocation = LocationUtil.getCurrentLocationCache(context)
        // Default used when nothing is cached, giving zero coordinates and an empty address.
        var location = LocationValue(0.0, 0.0, "")
        if (!TextUtils.isEmpty(currentLocation)) {
            location = Gson().fromJson(currentLocation, LocationValue::class.java)
        }
        Log.e(TAG, "cache $location")
        return location
    }

    /**
     * Reverse-geocodes within 1000 m. On a null or failed result the coder is destroyed and the
     * listener is never called.
     */
    override fun geoPointSearch(lat: Double, lng: Double, listener: OnGeoSearchListener) {
        val mCoder = GeoCoder.newInstance()
        mCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
            }

            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    mCoder.destroy()
                    return
                }
                val detail = reverseGeoCodeResult.addressDetail
                val item = LocationValue(lat, lng, reverseGeoCodeResult.address)
                item.province = detail.province
                item.city = detail.city
                item.district = detail.district
                item.street = detail.street
                //详细地址去掉省市区
                item.detailaddr = reverseGeoCodeResult.address.replace(detail.province, "").replace(detail.city, "").replace(detail.district, "")
                listener.onResult(item)
                mCoder.destroy()
            }
        })
        mCoder.reverseGeoCode(ReverseGeoCodeOption().location(LatLng(lat, lng)).newVersion(1).radius(1000))
    }

    /**
     * Requests a single fix. The first fix received stops the client and is passed to handleResult
     * with "single" and after. When setup throws, the client is stopped, FAILED is reported with
     * the exception text, and after still runs.
     */
    override fun start(listener: OnLocationResultListener?, lbsOption: LbsOption,after:()->Any?) {
        try {
            startTime = System.currentTimeMillis()
            // Discards any earlier client so that only one listener receives fixes.
            stop()
            val mLocationClient = LocationClient(context.applicationContext) //声明LocationClient类
            this@BdLbsService.mLbsClient = mLocationClient
            // This local option shadows the class property named option. That is why
            // startConsecutiveLocation qualifies the property with this@BdLbsService.
            val option = LocationClientOption()
            option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //高精度模式
            option.firstLocType = LocationClientOption.FirstLocType.ACCURACY_IN_FIRST_LOC
            // Scan interval in milliseconds. It is set here even for a single fix, so the client
            // would keep scanning if it were not stopped in the callback.
            option.scanSpan = 10000
            option.isOpenGnss = true
            option.setLocationNotify(true)
            option.isIgnoreCacheException = true
            // Wi-Fi cache timeout of 300000 ms, which is five minutes.
            option.wifiCacheTimeOut = 300000
            option.setIsNeedAddress(true)
            option.setNeedNewVersionRgc(true)
            mLocationClient.locOption = option
            mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onLocDiagnosticMessage(p0: Int, p1: Int, p2: String?) {
                    Log.d(TAG, "BD get result: p0 : $p0" + "  , p1 : $p1" + " /  p2 : " + p2)
                }

                override fun onReceiveLocation(p0: BDLocation) {
                    Log.d(TAG, "BD get result: locType : ${p0.locType}  ${p0.address.address}")
                    //直接在百度服务里停止定位
                    stop()
                    handleResult(p0, "single", listener,after)
                }
            })
            //开始定位
            mLocationClient.start()
        } catch (e: Exception) {
            stop()
            e.printStackTrace()
            listener?.onLbsFailedWithDetail(LocErrorDesc.FAILED, e.toString())
            after()
        }
    }

    /**
     * Keeps the client running and sends every fix to handleResult with "consecutive" and no
     * afterResponse. Setup exceptions are only printed, and the listener is not told about them.
     */
    override fun startConsecutiveLocation(listener: OnLocationResultListener?, lbsOption: LbsOption) {
        try {
            startTime = System.currentTimeMillis()
            LocationClient.setAgreePrivacy(true)
            stop()
            val mLocationClient = LocationClient(context.applicationContext) //声明LocationClient类
            this@BdLbsService.mLbsClient = mLocationClient
            val option = LocationClientOption()
            option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //高精度模式
            option.firstLocType = LocationClientOption.FirstLocType.ACCURACY_IN_FIRST_LOC
            // The interval comes from the class-level option, not the lbsOption parameter, and has
            // a floor of 10000 ms. For example, an lbsInterval of 30000 gives 30000, and 5000
            // gives 10000.
            option.scanSpan = if (this@BdLbsService.option.lbsInterval>10000) this@BdLbsService.option.lbsInterval else 10000
            option.isOpenGnss = true
            option.setLocationNotify(true)
            option.isIgnoreCacheException = true
            option.wifiCacheTimeOut = 300000
            option.setIsNeedAddress(true)
            option.setNeedNewVersionRgc(true)
            mLocationClient.locOption = option
            mLocationClient.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(p0: BDLocation) {
                    Log.d(
                        TAG,
                        "BD consecutive result: currentKey : $currentKey} locType : ${p0.locType}  , address : ${p0.address.address}"
                    )
                    handleResult(p0, "consecutive", listener)
                }
            })
            //开始定位
            mLocationClient.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call launches its own IO coroutine, so consecutive fixes can be processed while earlier
     * ones are still running, and they share reGeocodeFrom and startTime. Every return path calls
     * afterResponse once on Main and writes one log.
     */
    fun handleResult(bdValue: BDLocation, type: String, listener: OnLocationResultListener?, afterResponse:(()->Any?)? = null) {
        CoroutineScope(Dispatchers.IO).launch{
            // Built before reGeocodeFrom may change below. extraResult therefore gets the label as
            // it was on entry, while bdAcquireValue.properties is rebuilt later with the current
            // label.
            val properties =  BDLocationLog(mLbsClient?.version ?: "", bdValue, type,currentKey,reGeocodeFrom).toProperties()
            // Fails when locType is in resultError or when either coordinate is not above zero.
            if (!resultValid(bdValue)) {
                val errorString = getErrorDescribe(bdValue!!.locType)
                Log.e(TAG, "onLbsFailedWithDetail .locType : " + bdValue.locType + "   " + bdValue!!.locTypeDescription + "   " + errorString)
                withContext(Dispatchers.Main){
                    // The failure detail is the numeric locType followed by the text from
                    // getErrorDescribe.
                    listener?.onLbsFailedWithDetail(LocErrorDesc.FAILED, bdValue.locType.toString() + " " + errorString)
                    afterResponse?.invoke()
                }
                writeLog(BDLocationLog(mLbsClient?.version ?: "", bdValue, type,currentKey,reGeocodeFrom,null,System.currentTimeMillis() - startTime))
                // Reset so that the next logged duration is measured from this outcome.
                startTime = System.currentTimeMillis()
                return@launch
            }

            // In accurate mode a fix that passed resultValid can still be rejected by accuracy
            // checks; both failure callbacks and afterResponse are invoked on Main here.
            if (option.accurateMode) {
                //准确模式
                if (!LocationUtil.isBDLocationValid(bdValue)) {
                    withContext(Dispatchers.Main){
                        listener?.onLocationFailed("定位类型是: " + bdValue.locType + " 定位偏差大于: " + bdValue.radius)
                        listener?.onLbsFailedWithDetail(
                            LocErrorDesc.INVALID,
                            "定位类型是: " + bdValue.locType + " 定位偏差大于: " + bdValue.radius
                        )
                        afterResponse?.invoke()
                    }
                    writeLog(BDLocationLog(mLbsClient?.version ?: "", bdValue, type,currentKey,reGeocodeFrom,null,System.currentTimeMillis() - startTime))
                    startTime = System.currentTimeMillis()
                    return@launch
                }
            }
            // From here the fix has passed validation, and the remaining work is finding an
            // address.
            val bdAcquireValue = convertBdResultToLocValue(bdValue)
            if (!StringUtil.isBlank(bdAcquireValue.address)) {
                // In the two mixed modes nothing is cached, and onLocationResult is skipped
                // further down.
                if (option.locationType != QuaroraLBSType.TLBS_BD_MIX && option.locationType != QuaroraLBSType.AMAP_BD_MIX) {
                    //缓存经纬度
                    bdAcquireValue.timestamp = TrueTime.getTrueTime()
                    LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(bdAcquireValue))
                    LocationUtil.saveLocationToSharePre(
                        context,
                        bdAcquireValue.latitude,
                        bdAcquireValue.longitude,
                        bdAcquireValue.accuracy,
                        bdAcquireValue.address,
                        reGeocodeFrom
                    )
                }
            } else {
                // The fix has no address, so its distance to the cached point decides whether the
                // cached address can be reused.
                val distance = LocationUtil.getDistanceWithCachePoint(context, bdAcquireValue.latitude, bdAcquireValue.longitude)
                Log.d(TAG, "缓存距离: ${distance} 米")
                // For example, 30 m reuses the cached address and source label, while 120 m falls
                // through to geoSearch. A reused address is not saved again, so the cache keeps
                // its earlier timestamp.
                if (distance in 0..50) {
                    bdAcquireValue.address = LocationUtil.getCurrentLocationAddress(context)
                    reGeocodeFrom = LocationUtil.getCurrentLocationAddressFrom(context)
                    Log.d(TAG, "获取缓存地址: ${bdAcquireValue.address}")

                } else {
                    // Suspends the flow by blocking this IO thread until the reverse-geocode
                    // callback runs.
                    val address = geoSearch(bdAcquireValue.latitude, bdAcquireValue.longitude, context)
                    // geoSearch signals failure with the "Error:" prefix. After stripping, the
                    // listener receives only the rest, such as the error ordinal or "null".
                    if (address.contains("Error:")) {
                        withContext(Dispatchers.Main){
                            listener?.onLocationFailed(address.replace("Error:", ""))
                            listener?.onLbsFailedWithDetail(LocErrorDesc.FAILED, address.replace("Error:", ""))
                            afterResponse?.invoke()
                        }
                        // Stops the client in consecutive mode too, so continuous updates end
                        // after a failed reverse geocode.
                        stop()
                        writeLog(BDLocationLog(mLbsClient?.version ?: "", bdValue, type,currentKey,reGeocodeFrom,null,System.currentTimeMillis() - startTime))
                        startTime = System.currentTimeMillis()
                        return@launch
                    } else {
                        bdAcquireValue.address = address
                        if (option.locationType != QuaroraLBSType.TLBS_BD_MIX && option.locationType != QuaroraLBSType.AMAP_BD_MIX) {
                            //缓存经纬度
                            bdAcquireValue.timestamp = TrueTime.getTrueTime()
                            LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(bdAcquireValue))
                            LocationUtil.saveLocationToSharePre(context, bdAcquireValue.latitude, bdAcquireValue.longitude, bdAcquireValue.accuracy, bdAcquireValue.address, reGeocodeFrom)
                        }
                    }
                }
            }
            // The log properties are attached to the value delivered to the listener.
            bdAcquireValue.properties = BDLocationLog(mLbsClient?.version ?: "", bdValue, type,currentKey,reGeocodeFrom).toProperties().toMutableMap()
            withContext(Dispatchers.Main){
                // Mixed modes receive only extraResult and afterResponse, not the location itself.
                if (option.locationType != QuaroraLBSType.TLBS_BD_MIX && option.locationType != QuaroraLBSType.AMAP_BD_MIX) {
                    listener?.onLocationResult(bdAcquireValue)
                }
                listener?.extraResult(properties)
                afterResponse?.invoke()
            }
            writeLog(BDLocationLog(mLbsClient?.version ?: "", bdValue, type, currentKey, reGeocodeFrom, extraProperty = null, lbsTime = System.currentTimeMillis() - startTime))
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Turns the callback-based reverse geocode (500 m radius) into a direct return value. It
     * returns the address text, or "Error:" followed by the error ordinal, which is "Error:null"
     * when the result itself is null.
     */
    suspend fun geoSearch(latitude: Double, longitude: Double, context: Context): String {
        Log.d(TAG, "BD geoSearch start ")
        val latch = CountDownLatch(1)
        var result = ""
        // Recorded only for the log line in the callback.
        var error:  SearchResult.ERRORNO? = null
        var mCoder :GeoCoder? = GeoCoder.newInstance()
        mCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {

            }

            override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    error = reverseGeoCodeResult?.error
                    result = "Error:${reverseGeoCodeResult?.error?.ordinal}"
                    Log.d(TAG, "BD geoSearch error $error")
                } else {
                    result = reverseGeoCodeResult.address
                    Log.d(TAG, "BD geoSearch  $result")
                }
                // The latch is released before destroy runs, so the waiting caller may already
                // continue while the coder is being released.
                latch.countDown()
                try {
                    if (mCoder != null) {
                        mCoder!!.destroy()
                        mCoder = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        mCoder!!.reverseGeoCode(ReverseGeoCodeOption()
            .location(LatLng(latitude, longitude))
            .newVersion(1)
            .radius(500)
        )
        try {
            // Waits with no timeout, so this returns only after the callback runs or the thread is
            // interrupted. On interruption result is still "", which handleResult treats as an
            // address because it has no "Error:" prefix.
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return result!!
    }

    /**
     * Maps a locType code to the user-facing message text used in the failure detail. Codes not
     * listed fall back to the default message.
     */
    private fun getErrorDescribe(locType: Int): String {
        var errorString: String? = null
        when (locType) {
            0 -> errorString = "无效数据,sdk内部错误"
            63, 66, 67 -> errorString = "网络连接失败"
            62 -> errorString = "无有效定位数据"
            505 -> errorString = "鉴权失败，请检查你的key"
            162 -> errorString = "server解密定位请求失败，请检查SO文件是否加载正常"
            167 -> errorString = "server定位失败，没有对应的位置信息"
            69, 70, 71 -> errorString = "定位未启动"
            else -> errorString = "未知异常"
        }
        return errorString
    }

    /**
     * 返回定位数据是否合法（可用）
     */
    private fun resultValid(bdLocation: BDLocation): Boolean {
        // Rejects a locType listed in resultError, and also any latitude or longitude that is zero
        // or negative. For example, a fix at latitude 0.0 fails even with an accepted locType.
        val locType = bdLocation.locType
        return !resultError.contains(locType) && bdLocation.latitude > 0 && bdLocation.longitude > 0
    }

    private fun convertBdResultToLocValue(originVal: BDLocation): LocationValue {
        //存储百度定位对象
        var address = originVal.address.address ?: ""
        // Null SDK fields are replaced with "" throughout, so string fields on the result are
        // never null.
        val bdAcquireValue = LocationValue(originVal.latitude, originVal.longitude, address)
        bdAcquireValue.lbsType = QuaroraLBSType.BDLBS

        bdAcquireValue.country = originVal.country ?: ""
        bdAcquireValue.province = originVal.province ?: ""
        bdAcquireValue.city = originVal.city ?: ""
        bdAcquireValue.cityCode = originVal.cityCode ?: ""
        bdAcquireValue.district = originVal.district ?: ""
        bdAcquireValue.street = originVal.street ?: ""
        bdAcquireValue.number = originVal.streetNumber ?: ""
        // The SDK time string is kept here, and handleResult replaces it with TrueTime on the
        // paths that cache.
        bdAcquireValue.timestamp = originVal.time ?: ""

        bdAcquireValue.altitude = originVal.altitude
        bdAcquireValue.speed = originVal.speed

        bdAcquireValue.locType = originVal.locType
        bdAcquireValue.accuracy = originVal.radius
        bdAcquireValue.bearing = originVal.direction

        // Street, street number and addrStr are joined with no separator. For example, "X路" + "8号"
        // + "Y" gives "X路8号Y".
        bdAcquireValue.detailaddr = (originVal.street ?: "") + (originVal.streetNumber ?: "")+(originVal.addrStr ?: "") //详细定位地址
        bdAcquireValue.poiname = originVal.addrStr ?: "" // 抽象定位地址

        // Passes the SDK's mock-GNSS probability through unchanged for callers to inspect.
        bdAcquireValue.mockGnssProbability = originVal.mockGnssProbability
        return bdAcquireValue
    }


    private fun isResultValid(bdLocation: BDLocation): Boolean {
        if (bdLocation.latitude <= 1 && bdLocation.longitude <= 1) {
            return false
        }
        val type = bdLocation.locType
        val radius = bdLocation.radius

        return if (type == 61 &&  radius <= 40) {
            // gps
            true
        } else if (type== 161) {
            if (bdLocation.networkLocationType == "wf") {
                //wifi
                radius <= 200
            } else if (bdLocation.networkLocationType == "cl") {
                //基站
                radius < 1000
            } else {
                false
            }
        } else if (type == 66 && radius <= 1000){
            //基站
            true
        } else {
            false
        }
    }
}
