/*
 * Wraps the AMap location and search SDKs behind LocationService. start and
 * startConsecutiveLocation each create a fresh AMapLocationClient and pass every fix to
 * handleResult. handleResult runs on an IO coroutine, fills in a missing address from the
 * shared-preference cache or a blocking reverse geocode, saves the result and calls the listener
 * back on the main thread. The listener is held both weakly and strongly until stop() clears both,
 * and both start methods call stop() first. The tip, POI and reverse-geocode searches are
 * independent async queries that map SDK results into LocationValue or LocationPoiValue objects,
 * and a reverse-geocode quota code sets LocationUtil.OVER_LIMIT and hands the request to another
 * provider.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.log.AMapLocationLog
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.lbs.log.QueryProbe
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.utils.MockLocationUtil
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.formatTimestamp
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance owns one current AMapLocationClient at a time. The context is reduced to the
 * application context, so the SDK objects created later hold that context rather than the
 * caller's.
 */
class AmpLocationService(context: Context, option: LbsOption) : LocationService {

    companion object {
        internal const val TAG = "LocationService_Amp"

        private const val LBS_TYPE_ONCE = 16
        private const val LBS_TYPE_CONSECUTIVE = 17

        private val logThread: ExecutorService = Executors.newSingleThreadExecutor()
    }

    /**
     * Created anew in each start call. stop() destroys it but does not set it to null, so
     * isStarted() and getVersion() keep reading the last client.
     */
    private var client: AMapLocationClient? = null

    private val lbsOption: LbsOption = option
    private val context: Context = context.applicationContext

    /**
     * Names where the last address came from. It is "amap" after a direct reverse geocode, the
     * cached label when a cached address is reused, or the fallback provider's label after a quota
     * error. It is saved with the location and sent in each location probe.
     */
    private var reGeocodeFrom: String = "amap"
    /**
     * Set when a start call begins and reset after each location probe, so a probe's useTime is
     * the time since the previous result or since start.
     */
    private var startTime = 0L

    private var listener: WeakReference<OnLocationResultListener?>? = null
    private var listenerHold: OnLocationResultListener? = null  // 强引用，防止弱引用的监听被回收

    /**
     * Read once at construction and sent as uuid in every AMapLocationLog built here.
     */
    private val deviceId = AMapLocationClient.getDeviceId(context)

    /**
     * Empty string until a client has been created.
     */
    private fun getVersion() = client?.version ?: ""

    /**
     * The LocationProbe is built inside the lambda handed to FlyEye.sendProbeAsync, not at the
     * call site.
     */
    private fun writeLog(log: AMapLocationLog) {
        FlyEye.sendProbeAsync {
            LocationProbe(log)
        }
    }

    /**
     * type names the query kind; this class passes "TipSearch" or "PoiSearch".
     */
    private fun writeQueryLog(properties: Map<String, Any?>, type: String ) {
        FlyEye.sendProbeAsync {
            QueryProbe(properties, type)
        }
    }

    /**
     * Sets the privacy-shown and privacy-agreed flags for both the location client and the search
     * services, since this class uses both parts of the SDK.
     */
    override fun updateUserAgreePrivacy() {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)
    }

    override fun setApiKey(key: String) {
        AMapLocationClient.setApiKey(key)
    }

    /**
     * Stops a running client, destroys it and drops both listener references, so later
     * handleResult callbacks find no listener. With no client it only clears the references.
     */
    override fun stop() {
        client?.run {
            if (isStarted) {
                stopLocation()
            }
            onDestroy()
        }
        listener?.clear()
        listenerHold = null
    }

    override fun start(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption,
        stopFunc: () -> Any?
    ) {
        // Tears down any previous client and listener before the new ones are installed.
        stop()
        startTime = System.currentTimeMillis()
        this.listener = WeakReference(listener)
        this.listenerHold = listener
        // onLocationStart fires before the client exists, so a construction failure below still
        // follows a start notification.
        this.listener?.get()?.onLocationStart()
        // Single fix: once-location with the latest result, no SDK location cache, and mock
        // locations refused.
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isNeedAddress = true
        option.isWifiScan = true
        option.isOnceLocation = true
        option.interval = 5000
        option.isLocationCacheEnable = false
        option.isOnceLocationLatest = true
        option.isMockEnable = false

        try {
            // Construction can throw. In that case the listener gets both failure callbacks, a
            // "client is null" probe is sent and stop() releases the listener.
            client = AMapLocationClient(context)
        } catch (e: Exception) {
            Log.e(TAG, "exception ${e.message}")
            this.listener?.get()?.run {
                onLocationFailed("定位失败")
                onLbsFailedWithDetail(LocErrorDesc.FAILED, e.message ?: "定位失败")

            }
            writeLog(
                AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = null,
                    type = "single",
                    key = LocationUtil.key,
                    errorInfo = "client is null"
                )
            )
            stop()
            return
        }


        client?.setLocationOption(option)
        // Every fix is passed to MockLocationUtil before handling. The afterResponse lambda stops
        // this service and then calls stopFunc, and handleResult invokes it on the main thread
        // after the listener callbacks.
        client?.setLocationListener { location ->
            MockLocationUtil.setMapLocation(location)
            Log.d(
                TAG, "GD single ："
                        + "locationType ： " + location.locationType + " " + location.address + "  province:" + location.province + "  district:" + location.district
            )
                handleResult(location, lbsOption, "single") {
                    stop()
                    stopFunc.invoke()
                }
        }
        client?.startLocation()
    }

    override fun startConsecutiveLocation(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption
    ) {
        // Same setup as start, except the client repeats at lbsOption.lbsInterval and handleResult
        // gets no afterResponse, so the client keeps running after each success.
        stop()
        startTime = System.currentTimeMillis()
        this.listener = WeakReference(listener)
        this.listenerHold = listener
        this.listener?.get()?.onLocationStart()
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isNeedAddress = true
        option.isWifiScan = true
        option.interval = lbsOption.lbsInterval.toLong()
        option.isLocationCacheEnable = false
        option.isOnceLocationLatest = true
        option.isMockEnable = false
        try {
            client = AMapLocationClient(context)
        } catch (e: Exception) {
            // Qualified with this@AmpLocationService so it reads the field rather than the
            // listener parameter.
            this@AmpLocationService.listener?.get()?.run {
                onLocationFailed("定位失败")
                onLbsFailedWithDetail(LocErrorDesc.FAILED, e.message ?: "定位失败")
            }
            writeLog(
                AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = null,
                    type = "consecutive",
                    key = LocationUtil.key,
                    errorInfo = "client is null"
                )
            )
            stop()
            return
        }

        client?.setLocationOption(option)
        client?.setLocationListener { location: AMapLocation ->
            MockLocationUtil.setMapLocation(location)
            // Failure paths in handleResult call stop(), so the first failed fix ends consecutive
            // updates. A fix rejected in accurate mode does not stop the client.
            handleResult(location, lbsOption, "consecutive")
            Log.d(
                TAG,
                "GD consecutive ：" + location.address + " province:" + location.province + "  district:" + location.district
            )
        }
        client?.startLocation()
    }

    /**
     * True only when a client exists and reports itself started.
     */
    override fun isStarted(): Boolean {
            client?.run {
                if (isStarted) {
                    return true
                }
            }
            return false
        }

    override fun getLocationCache(): LocationValue {
        return getCache()
    }

    /**
     * Parses the JSON cache held by LocationUtil with Gson. When that string is null or empty it
     * returns a value at 0.0, 0.0 with an empty address.
     */
    override fun getCache(): LocationValue {
        val locationCache = LocationUtil.getCurrentLocationCache(context)
        val locationCacheInfo = LocationValue(0.0, 0.0, "")
        return if (!TextUtils.isEmpty(locationCache)) {
            Gson().fromJson(locationCache, LocationValue::class.java)
        } else {
            locationCacheInfo
        }
    }

    /**
     * 搜索 Tips
     */
    override fun doTipSearch(
        keyWord: String?,
        lat: Double,
        lon: Double,
        listener: OnTipSearchListener?
    ) {
        /**
         * 参数1：搜索关键字
         * 参数2：输入提示关键字所属的城市
         */
        val inputquery = InputtipsQuery(keyWord, "")
        /**
         * 设置结果数据类型
         */
        inputquery.type = ""
        // The point is attached to the query and echoed in the query probe; the city is an empty
        // string.
        inputquery.location = LatLonPoint(lat, lon)
        val inputTips = Inputtips(context, inputquery)
        // 设置输入提示结果监听
        inputTips.setInputtipsListener { tipList, rCode ->
            if (rCode == 1000) {
                // With code 1000 and no listener the tips are dropped, but the probe below is
                // still sent. Any other code reports onFailed with an empty message.
                if (listener != null) {
                    val list = ArrayList<LocationValue>()
                    for (i in tipList.indices) {
                        val tip = tipList[i]
                        val location = tip.point
                        // Tips without a point are skipped, so the list can be shorter than
                        // tipList or empty.
                        if (location != null) {
                            // District text is removed from the tip address because the district
                            // is prefixed again below. For example, district "East" and address
                            // "EastMain Rd 3" give address "Main Rd 3", a value address of
                            // "EastMain Rd 3", and detailaddr "Main Rd 3" plus the tip name. If
                            // either part is null the address is empty.
                            val address = if (tip.address != null && tip.district != null) {
                                tip.address?.replace(tip.district, "").toString()
                            } else {
                                ""
                            }
                            val locationValue = LocationValue(
                                (tip.district ?: "") + address,
                                tip.name,
                                location.latitude,
                                location.longitude
                            )
                            locationValue.poiname = tip.name
                            locationValue.poiid = tip.poiID
                            locationValue.poitypename = ""
                            locationValue.poitypecode = tip.typeCode
                            locationValue.district = tip.district
                            locationValue.detailaddr = address + tip.name
                            list.add(locationValue)
                        }
                    }
                    listener.onResult(list)
                }
            } else {
                listener?.onFailed("")
            }
            val tipsResultLog = AMapLocation("amap")
            tipsResultLog.errorCode = rCode
            tipsResultLog.errorInfo = "success"
            tipsResultLog.latitude = lat
            tipsResultLog.longitude = lon
            // The probe records the query as sent, not the tips returned, and it is written for
            // every response code.
            val properties: Map<String, Any?> = mutableMapOf(
                Pair("keywords",inputquery.keyword),
                Pair("latitude", inputquery.location.latitude),
                Pair("longitude", inputquery.location.longitude),
                Pair("city", inputquery.city),
                Pair("cityLimit", inputquery.cityLimit),
            )
            writeQueryLog(
                properties ,
                "TipSearch"
            )
        }
        inputTips.requestInputtipsAsyn()
    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {
    }

    override fun doPoiSearch(
        currentPage: Int,
        cityCode: String?,
        item: LocationValue?,
        listener: OnPoiSearchListener?
    ) {
        // Nearby search with an empty keyword. The category is LocationUtil.defaultPoiType, or
        // empty when that is null. Results come 20 per page from page currentPage, limited to the
        // city, with extensions "all".
        val query = PoiSearch.Query("", LocationUtil.defaultPoiType ?: "", "")
        query.pageSize = 20
        query.pageNum = currentPage
        query.isCityLimit = true
        query.extensions = "all"
        try {
            val search = PoiSearch(context, query)
            // A null item throws here and is logged by the catch below, which then reports
            // onFailed to the listener.
            val point = LatLonPoint(item!!.latitude, item.longitude)
            // The same point is set on the query and used as the centre of the bound. The bound's
            // third argument is read back as sortBydistance in the probe.
            query.setLocation(point)
            //设置周边搜索的中心点以及区域
            search.bound = PoiSearch.SearchBound(
                point,
                LocationUtil.SEARCH_RADIUS,
                true
            )
            //设置一个监听
            search.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult, rCode: Int) {
                    if (listener != null) {
                        if (rCode == 1000) {
                            val pis = poiResult.pois
                            val list = ArrayList<LocationPoiValue>()
                            for (p in pis) {
                                val poiValue = LocationPoiValue()
                                // The address is the province, then the city with the province
                                // removed, then adName with city and province removed, then the
                                // snippet. For example, province "P", city "PC", adName "PCD" and
                                // snippet "S1" give "P" + "C" + "D" + "S1" = "PCDS1".
                                val locValue = LocationValue(
                                    p.provinceName + p.cityName.replace(
                                        p.provinceName,
                                        ""
                                    ) + p.adName.replace(p.cityName, "").replace(
                                        p.provinceName,
                                        ""
                                    ) + p.snippet,
                                    p.title,
                                    p.latLonPoint.latitude,
                                    p.latLonPoint.longitude
                                )
                                // The snippet fills both detailaddr and street, and regionid comes
                                // from adCode.
                                locValue.detailaddr = p.snippet
                                locValue.province = p.provinceName
                                locValue.district = p.adName
                                locValue.city = p.cityName
                                locValue.regionid = p.adCode
                                locValue.poiid = p.poiId
                                locValue.poitypecode = p.typeCode
                                locValue.poitypename = p.typeDes
                                locValue.street = p.snippet
                                locValue.poiname = p.title
                                poiValue.title = p.title
                                poiValue.point = locValue
                                poiValue.typeCode = p.typeCode
                                list.add(poiValue)
                            }
                            Log.e("TAG_L", Gson().toJson(list))
                            listener.onResult(list, poiResult.pageCount)
                        } else {
                            listener.onFailed("")
                        }
                    }
                    val poiSearchLog = AMapLocation("amap")
                    poiSearchLog.errorCode = 0
                    poiSearchLog.errorInfo = "success"
                    // item is non-null here because the bound above could only be built from it.
                    poiSearchLog.latitude = item!!.latitude
                    poiSearchLog.longitude = item.longitude

                    // The probe repeats the query and bound settings. It is sent whether or not a
                    // listener is set and whatever the code is.
                    val properties: Map<String, Any?> = mutableMapOf(
                        Pair("types", query.category),
                        Pair("pageNum",query.pageNum),
                        Pair("pageSize", query.pageSize),
                        Pair("radius", search.bound.range),
                        Pair("latitude", search.bound.center.latitude),
                        Pair("longitude", search.bound.center.longitude),
                        Pair("sortBydistance", search.bound.isDistanceSort),
                        Pair("extensions", query.extensions),
                        Pair("keywords", query.queryString),
                    )
                    writeQueryLog(properties, "PoiSearch")
                }

                override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {}
            })
            // Results arrive through the listener above, so only errors during setup reach the
            // catch below.
            search.searchPOIAsyn()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            listener?.onFailed("")
        }
    }

    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?) {
        // Like doPoiSearch, but with an empty category and page 0. The bound radius is fixed at
        // 5000 and no query probe is sent. The mapped values leave out regionid, street and
        // poiname.
        val query = PoiSearch.Query("", "", "")
        query.pageSize = 20
        query.pageNum = 0
        query.isCityLimit = true
        try {
            val search = PoiSearch(context, query)
            // A null item throws here and is reported through onFailed by the catch.
            val point = LatLonPoint(item!!.latitude, item.longitude)
            //设置周边搜索的中心点以及区域
            search.bound = PoiSearch.SearchBound(point, 5000, true)
            //设置一个监听
            search.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult, rCode: Int) {
                    if (listener != null) {
                        if (rCode == 1000) {
                            val pis = poiResult.pois
                            val list = ArrayList<LocationPoiValue>()
                            for (p in pis) {
                                val poiValue = LocationPoiValue()
                                val locValue = LocationValue(
                                    p.provinceName + p.cityName.replace(
                                        p.provinceName,
                                        ""
                                    ) + p.adName.replace(p.cityName, "").replace(
                                        p.provinceName,
                                        ""
                                    ) + p.snippet,
                                    p.title,
                                    p.latLonPoint.latitude,
                                    p.latLonPoint.longitude
                                )
                                locValue.detailaddr = p.snippet
                                locValue.province = p.provinceName
                                locValue.district = p.adName
                                locValue.city = p.cityName
                                locValue.poiid = p.poiId
                                locValue.poitypecode = p.typeCode
                                locValue.poitypename = p.typeDes
                                poiValue.title = p.title
                                poiValue.point = locValue
                                poiValue.typeCode = p.typeCode
                                list.add(poiValue)
                            }
                            listener.onResult(list, poiResult.pageCount)
                        } else {
                            listener.onFailed("")
                        }
                    }
                }

                override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {}
            })
            search.searchPOIAsyn()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            listener?.onFailed("")
        }
    }
    
    protected fun doSearchQuery(context: Context?, keyWord: String?) {}

    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener) {

        val geocoderSearch = GeocodeSearch(context)
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            // On code 1000 the address fields are copied from the regeocode address. poiname is
            // the building name, or, when that is empty, the formatted address with its named
            // parts removed.
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {
                if (rCode == 1000) {
                    val addr = regeocodeResult.regeocodeAddress
                    val address = addr.formatAddress
                    val locationValue = LocationValue(lat, lon, address)
                    locationValue.country = addr.country
                    locationValue.province = addr.province
                    locationValue.district = addr.district
                    locationValue.city = addr.city
                    locationValue.cityCode = addr.cityCode
                    if (TextUtils.isEmpty(addr.building)) {
                        // Example: formatAddress "PCDRoad9TownTower" with province "P", city "C",
                        // district "D", street "Road", number "9" and township "Town" is stripped
                        // in that order to "Tower".
                        locationValue.poiname = addr.formatAddress.replace(
                            addr.province,
                            ""
                        ).replace(addr.city, "").replace(addr.district, "")
                            .replace(addr.streetNumber.street, "").replace(
                                addr.streetNumber.number,
                                ""
                            ).replace(addr.township, "")
                    } else {
                        locationValue.poiname = addr.building
                    }
                    locationValue.street = addr.streetNumber.street
                    locationValue.number = addr.streetNumber.number
                    // detailaddr keeps the street, number and the rest; with the parts above,
                    // "PCDRoad9" becomes "Road9".
                    locationValue.detailaddr = addr.formatAddress.replace(
                        addr.province,
                        ""
                    ).replace(addr.city, "").replace(addr.district, "")
                    listener.onResult(locationValue)
                    writeLog(
                        AMapLocationLog(
                            version = getVersion(),
                            uuid = deviceId,
                            locObj = null,
                            type = "geoPointSearch",
                            key = LocationUtil.key,
                            errorInfo = Gson().toJson(locationValue) ?: "",
                            function = "geoPointSearch"
                        )
                    )
                }
                // 1004 marks the quota as exceeded. The time is saved and the request is handed to
                // QuaroraLBSService.getGeoInfo with the same listener. Any other failing code
                // answers the listener with an empty address and the code as its exception.
                if (rCode == 1004) {
                    writeLog(
                        AMapLocationLog(
                            version = getVersion(),
                            uuid = deviceId,
                            locObj = null,
                            type = "geoPointSearch",
                            key = LocationUtil.key,
                            errorInfo = "$rCode",
                            function = "geoPointSearch"
                        )
                    )
                    LocationUtil.saveLocationOverTImeSharePre(
                        context,
                        TrueTimeService.getTrueTime()
                    )
                    LocationUtil.OVER_LIMIT = true
                     QuaroraLBSService.getGeoInfo(context,lat, lon, listener)
                } else if (rCode != 1000) {
                    listener.onResult(LocationValue(lat, lon, "", "$rCode"))
                }
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {
                geocodeResult.geocodeAddressList
            }
        })
        val la = LatLonPoint(lat, lon)
        // 200f is the search radius and GeocodeSearch.AMAP is the coordinate type of lat and lon.
        val query = RegeocodeQuery(la, 200f, GeocodeSearch.AMAP)
        try {
            geocoderSearch.getFromLocationAsyn(query)
        } catch (e: AMapException) {
            e.printStackTrace()
            // Only an AMapException thrown while starting the request is caught. It is answered as
            // an empty address with the exception message.
            listener.onResult(LocationValue(lat, lon, "", e.message))
        }
    }

     /**
      * 处理返回结果
      */
    private fun convertCachedResult(amapLocation: AMapLocation?): LocationValue {
        // Starts from a zero value so every branch returns a LocationValue. errorCode 0 gives the
        // converted fix with probe properties. Any other code gives an exception text with the SDK
        // code and info, and a null location gives a fixed text.
        var locationVal = LocationValue(0.0, 0.0, "")
        if (amapLocation != null) {
            //可在其中解析amapLocation获取相应内容。
            if (amapLocation.errorCode == 0) {
                locationVal = conevertAmpResultToLocValue(amapLocation)
                locationVal.properties = AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = amapLocation
                ).toProperties().toMutableMap()
            } else {
                locationVal.exception =
                    "errorCode: " + amapLocation.errorCode + " error_info: " + amapLocation.errorInfo
            }
        } else {
            locationVal.exception = "errorCode: error_info: " + "未能获取到缓存定位"
        }

        return locationVal
    }

    /**
     * 处理返回结果
     */
    @JvmOverloads
    fun handleResult(
        amapLocation: AMapLocation,
        lbsOption: LbsOption,
        type: String,
        afterResponse: (() -> Any?)? = null
    ) {
        // Runs on an IO coroutine in GlobalScope so the blocking geoSearch call below stays off
        // the main thread. Every listener callback switches to Dispatchers.Main.
        GlobalScope.launch(Dispatchers.IO) {
            // run is the target of each return@run. Failure paths leave it early, but the probe
            // and the startTime reset after it still execute.
            run {
                if (amapLocation != null) {
                    if (amapLocation.errorCode == 0) {
                        // In accurate mode, a fix rejected by LocationUtil.isGDLocationValid is
                        // reported as INVALID with its location type and accuracy. This path does
                        // not call stop().
                        if (lbsOption.accurateMode && !LocationUtil.isGDLocationValid(amapLocation)) {
                            withContext(Dispatchers.Main) {
                                listener?.get()
                                    ?.onLocationFailed("定位类型是: " + amapLocation.locationType + " 定位偏差大于: " + amapLocation.accuracy)
                                listener?.get()?.onLbsFailedWithDetail(
                                    LocErrorDesc.INVALID,
                                    "定位类型是: " + amapLocation.locationType + " 定位偏差大于: " + amapLocation.accuracy
                                )
                                afterResponse?.invoke()
                            }
                        } else {
                            val locationRes = conevertAmpResultToLocValue(amapLocation)
                            // The address is completed only when the SDK returned a blank address
                            // or an empty province. Otherwise the fix is saved to both caches as
                            // it is.
                            if (StringUtil.isBlank(locationRes.address) || TextUtils.isEmpty(locationRes.province)) {
                                val distance = LocationUtil.getDistanceWithCachePoint(
                                    context, locationRes.latitude, locationRes.longitude
                                )
                                Log.d(TAG, "缓存距离: $distance 米")
                                // Within 0 to 50 of the cached point, with a province present, the
                                // cached address, province, city and district are reused without a
                                // network call. A distance of 30 reuses the cache; 51 or a
                                // negative value falls through to geoSearch.
                                if (distance in 0..50 && !TextUtils.isEmpty(locationRes.province)) {
                                    //直接取历史缓存点
                                    locationRes.address =
                                        LocationUtil.getCurrentLocationAddress(context)
                                    val newLocCache =
                                        LocationUtil.getCurrentLocationCache(context)
                                    if (!TextUtils.isEmpty(newLocCache)) {
                                        val locationValue = Gson().fromJson(
                                            newLocCache,
                                            LocationValue::class.java
                                        )
                                        locationRes.province = locationValue.province ?: ""
                                        // The cached district loses its city and province text and
                                        // the cached city loses its province, the same shaping
                                        // conevertAmpResultToLocValue applies to fresh fixes.
                                        locationRes.district =
                                            (locationValue.district ?: "").replace(
                                                locationValue.city ?: "",
                                                ""
                                            ).replace(locationValue.province ?: "", "")
                                        locationRes.city =
                                            (locationValue.city ?: "").replace(
                                                locationValue.province ?: "",
                                                ""
                                            )
                                    }
                                    // reGeocodeFrom is taken from the cache along with the
                                    // address, so the probe names the cached source.
                                    reGeocodeFrom = LocationUtil.getCurrentLocationAddressFrom(
                                        context
                                    )
                                    Log.d(TAG, "获取缓存地址: " + locationRes.address)
                                } else {
                                    //逆向地理编码请求
                                    val result = geoSearch(
                                        locationRes.latitude,
                                        locationRes.longitude,
                                        context
                                    )
                                    // geoSearch returns errorCode 0 on success. The filled value
                                    // is saved both as the JSON cache and as the point, accuracy,
                                    // address and source that later distance checks read.
                                    if (result.errorCode == 0) {
                                        locationRes.address = result.address
                                        locationRes.province = result.province
                                        locationRes.district =
                                            result.district.replace(result.city, "")
                                                .replace(result.province, "")
                                        locationRes.city =
                                            result.city.replace(result.province, "")
                                        // The stored timestamp comes from TrueTime, replacing the
                                        // fix time set during conversion.
                                        locationRes.timestamp = TrueTime.getTrueTime()
                                        LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(locationRes))
                                        LocationUtil.saveLocationToSharePre(
                                            context,
                                            locationRes.latitude,
                                            locationRes.longitude,
                                            locationRes.accuracy,
                                            locationRes.address,
                                            reGeocodeFrom
                                        )
                                    } else {
                                        // The listener is read before stop(), because stop()
                                        // clears both references and the callbacks would otherwise
                                        // find nothing.
                                        withContext(Dispatchers.Main) {
                                            val failedListener = listener?.get()
                                            stop()
                                            failedListener?.run {
                                                onLocationFailed("" + result.errorCode + " " + result.errorMessage)
                                                val isPermissionError = amapLocation.errorCode == 12
                                                val desc =
                                                    if (isPermissionError) LocErrorDesc.PERMISSSION_DENIED else LocErrorDesc.FAILED
                                                val detailInfo =
                                                    if (isPermissionError) context.getString(R.string.lbs_service_unable) else ("${result.errorCode} ${result.errorMessage}")

                                                Log.d(
                                                    TAG,
                                                    "errorMessage : $detailInfo "
                                                )
                                                onLbsFailedWithDetail(
                                                    desc,
                                                    detailInfo
                                                )
                                            }
                                            afterResponse?.invoke()
                                        }
                                        return@run
                                    }
                                }
                                // Copies the completed address back so the probe built from
                                // amapLocation after run carries it.
                                amapLocation.address = locationRes.address
                            } else {
                                locationRes.timestamp = TrueTime.getTrueTime()
                                LocationUtil.saveLocationCacheToSharePre(context, Gson().toJson(locationRes))
                                LocationUtil.saveLocationToSharePre(
                                    context,
                                    locationRes.latitude,
                                    locationRes.longitude,
                                    locationRes.accuracy,
                                    locationRes.address,
                                    reGeocodeFrom
                                )
                            }
                            // properties hands this fix's probe fields to the listener along with
                            // the value.
                            locationRes.properties = AMapLocationLog(
                                version = getVersion(),
                                uuid = deviceId,
                                locObj = amapLocation
                            ).toProperties().toMutableMap()
                            // 信息填充完毕，开始回调
                            withContext(Dispatchers.Main) {
                                // afterResponse runs after onLocationResult; in single mode it
                                // stops the client and calls stopFunc.
                                listener?.get()?.onLocationResult(locationRes)
                                afterResponse?.invoke()
                            }
                        }
                    } else {
                        // The text is the code followed by errorInfo, cut before a fixed trailing
                        // help note when present. For example, code 7 with info "net error" plus
                        // that note gives "7 net error".
                        var errText = "" + amapLocation.errorCode
                        if (amapLocation.errorInfo != null && amapLocation.errorInfo.isNotEmpty()) {
                            val suffixIndex =
                                amapLocation.errorInfo.indexOf(" 请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明")
                            errText += " " + amapLocation.errorInfo.subSequence(
                                0,
                                if (suffixIndex >= 0) suffixIndex else amapLocation.errorInfo.length
                            )
                        }
                        Log.e(TAG, "errorDetail $errText")
                        withContext(Dispatchers.Main) {
                            // Same order as above: capture the listener, call stop(), then send
                            // the failure callbacks. Code 12 maps to PERMISSSION_DENIED with the
                            // lbs_service_unable string; any other code maps to FAILED with
                            // errText.
                            val failedListener = listener?.get()
                            stop()
                            failedListener?.run {
                                onLocationFailed(errText)
                                val isPermissionError = amapLocation.errorCode == 12
                                val desc =
                                    if (isPermissionError) LocErrorDesc.PERMISSSION_DENIED else LocErrorDesc.FAILED
                                val detailInfo =
                                    if (isPermissionError) context.getString(R.string.lbs_service_unable) else errText

                                onLbsFailedWithDetail(
                                    desc,
                                    detailInfo
                                )
                            }
                            afterResponse?.invoke()
                        }
                        return@run
                    }
                }
            }

            // Reached after every branch, including the return@run exits. Each handled fix sends
            // one probe with the time elapsed since startTime and the scene from lbsOption.
            writeLog(
                AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = amapLocation,
                    type = type,
                    key = LocationUtil.key,
                    geoFrom = reGeocodeFrom,
                    useTime = System.currentTimeMillis() - startTime,
                    function = lbsOption.getScene()
                )
            )
            // Restarting the clock makes the next consecutive fix measure only its own interval.
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Copies the fix into a LocationValue tagged AMAP. City and district lose the parent names
     * they repeat: province "P", city "PC" and district "PCD" give city "C" and district "D".
     * detailaddr joins street, number and POI name, treating null as empty.
     */
    private fun conevertAmpResultToLocValue(originVal: AMapLocation): LocationValue {
        val locationVal = LocationValue(originVal.latitude, originVal.longitude, originVal.address).apply {
            lbsType = QuaroraLBSType.AMAP
            country = originVal.country
            province = originVal.province
            district = originVal.district.replace(originVal.city, "")
                .replace(originVal.province, "")
            city = originVal.city.replace(originVal.province, "")
            cityCode = originVal.cityCode
            street = originVal.street
            number = originVal.streetNum
            timestamp = originVal.time.toString()
            altitude = originVal.altitude
            speed = originVal.speed
            locType = originVal.locationType
            accuracy = originVal.accuracy
            bearing = originVal.bearing
            detailaddr = (originVal.street ?: "") + (originVal.streetNum ?: "") + (originVal.poiName ?: "")
            poiname = originVal.poiName ?: ""
            // Without a POI name, poiname is the address with province, city, district, street and
            // number removed. For example, "PCDRoad9Mall" with "P", "C", "D", "Road" and "9"
            // becomes "Mall".
            if (TextUtils.isEmpty(poiname)) {
                poiname = originVal.address.replace(originVal.province, "")
                    .replace(originVal.city, "").replace(originVal.district, "")
                    .replace(originVal.street, "").replace(originVal.streetNum, "")
            }
        }
        return locationVal
    }

    /**
     * Blocking reverse geocode called by handleResult from the IO coroutine. When a saved
     * over-limit time exists and its day differs from the current true-time day, it re-runs
     * QuaroraLBSService.initConfig and clears OVER_LIMIT before querying.
     */
    suspend fun geoSearch(lat: Double, lon: Double, context: Context): LocationGeoValue {
        val locationGeoValue = LocationGeoValue()
        val timeStr = LocationUtil.getLocationOverLimitTime(context)
        val currentDay = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
        if (!TextUtils.isEmpty(timeStr)) {
            val saveDay = timeStr.formatTimestamp(DateFormat.yMd)
            if (saveDay != currentDay) {
                QuaroraLBSService.initConfig(context)
                LocationUtil.OVER_LIMIT = false
            }
        }
        // The listener is empty because getFromLocation returns its result directly.
        val geocoderSearch = GeocodeSearch(context)
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

            }
        })
        val la = LatLonPoint(lat, lon)
        val query = RegeocodeQuery(la, 200f, GeocodeSearch.AMAP)
        var addr: RegeocodeAddress? = RegeocodeAddress()
        try {
            // A successful request sends a probe with the formatted address as errorInfo.
            addr = geocoderSearch.getFromLocation(query)
            writeLog(
                AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = null,
                    type = "geoSearch",
                    key = LocationUtil.key,
                    errorInfo = addr?.formatAddress ?: "",
                    function = "geoSearch"
                )
            )
        } catch (e: AMapException) {
            writeLog(
                AMapLocationLog(
                    version = getVersion(),
                    uuid = deviceId,
                    locObj = null,
                    type = "geoSearch",
                    key = LocationUtil.key,
                    errorInfo = "" + e.errorCode + " , " + e.errorMessage,
                    function = "geoSearch"
                )
            )
            // Codes 1004 and 10044 record the time, set OVER_LIMIT and return TlbsService's result
            // directly, with reGeocodeFrom set to that provider's label. Other codes are copied
            // into the returned value.
            if (e.errorCode == 1004 || e.errorCode == 10044) {
                LocationUtil.saveLocationOverTImeSharePre(
                    context,
                    TrueTimeService.getTrueTime()
                )
                LocationUtil.OVER_LIMIT = true
                val tlbsService = TlbsService(context, lbsOption)
                 val result = tlbsService.geoSearch(context, lat, lon)
                reGeocodeFrom = "tencent"
                return result
            } else {
                locationGeoValue.errorCode = e.errorCode
                locationGeoValue.errorMessage = e.errorMessage
            }
        }
        // addr holds the request's result, or its initial RegeocodeAddress after any other
        // exception. A non-null formatAddress yields a value from address, province, city and
        // district and sets the source to "amap"; otherwise the value carrying any error code is
        // returned.
        if (addr != null && addr.formatAddress != null) {
            val address = addr.formatAddress
            val province = addr.province
            val city = addr.city
            val district = addr.district
            reGeocodeFrom = "amap"
            return LocationGeoValue(address, province, city, district)
        }
        return locationGeoValue
    }
}
