/*
 * Wraps the AMap location and search SDK behind LocationService. start takes a single fix,
 * startConsecutiveLocation takes repeated fixes at lbsOption.lbsInterval, and getLocationCache
 * reads the SDK's last known location synchronously. Every fix from a running client passes
 * through handleResult. It works on an IO coroutine, fills a blank address from the stored point
 * or a blocking reverse geocode, saves the point through LocationUtil and reports to the listener
 * on the Main dispatcher. The client and the weakly held listener are shared state. Each start
 * method calls stop first, so a new client replaces the previous one. Tip and around-point POI
 * searches are asynchronous SDK requests that answer through the listener passed to them.
 */
package net.quarora.apaas.lbs.location

import android.content.Context
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import com.ixrenix.apaas.utils.StringUtil

import net.quarora.apaas.lbs.LbsOption
import net.quarora.apaas.lbs.LocationUtil
import net.quarora.apaas.lbs.listener.OnGeoSearchListener
import net.quarora.apaas.lbs.listener.OnLocationResultListener
import net.quarora.apaas.lbs.listener.OnPoiSearchListener
import net.quarora.apaas.lbs.listener.OnTipSearchListener

class AmpLocationService(context: Context, option: LbsOption) : LocationService {

    private val lbsOption: LbsOption = option
    /**
     * Keeps the application context rather than the one passed in, because clients and background
     * coroutines go on using it after start returns.
     */
    private val context: Context = context.applicationContext
    /**
     * Held weakly and cleared by stop, so callbacks posted later by handleResult read get() and
     * skip the call when it is null.
     */
    internal var listener: WeakReference<OnLocationResultListener>? = null
    private var client: AMapLocationClient? = null

    /**
     * Stops the client only if it has started, then destroys it in either case; clearing the
     * listener means results still queued from handleResult reach no one.
     */
    override fun stop() {
        if (client != null) {
            if (client!!.isStarted) {
                client!!.stopLocation()
            }
            client!!.onDestroy()
        }
        if (null != listener) {
            listener!!.clear()
        }
    }

    /**
     * Takes one fix; stopFunc always runs after the result or failure has been delivered, whatever
     * it was.
     */
    override fun start(listener: OnLocationResultListener?, stopFunc: () -> Any?) {
        stop()
        this.listener = WeakReference(listener)
        // The listener passed in must be non-null, since the !! here throws otherwise;
        // onLocationStart fires before any client exists.
        this.listener!!.get()!!.onLocationStart()
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy
        mLocationOption.isNeedAddress = true
        mLocationOption.isWifiScan = true
        mLocationOption.isOnceLocation = true
        // 5 * 1000 gives an interval of 5000 ms.
        mLocationOption.interval = (5 * 1000).toLong()
        mLocationOption.isLocationCacheEnable = false
        mLocationOption.isOnceLocationLatest = true
        mLocationOption.isMockEnable = false
        client = AMapLocationClient(context)
        // Captures this particular client so the callback can tell whether a later start or
        // startConsecutiveLocation has replaced it.
        val onceClient = client
        client!!.setLocationOption(mLocationOption)
        client!!.setLocationListener { location ->
            Log.d("AmpLocation", "I got a location: " + location.toStr())
            handleResult(location) {
                // Stops only if this client is still the current one; otherwise a late result from
                // an old client would destroy the newer client.
                if (client === onceClient) {
                    stop()
                }
                stopFunc()
            }
        }
        client!!.startLocation()
    }

    /**
     * Without isOnceLocation the SDK keeps producing fixes at lbsInterval, and handleResult gets
     * no afterResponse here, so fixes continue until stop is called.
     */
    override fun startConsecutiveLocation(listener: OnLocationResultListener?) {

        stop()
        this.listener = WeakReference(listener)
        this.listener!!.get()!!.onLocationStart()
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy
        mLocationOption.isNeedAddress = true
        mLocationOption.isWifiScan = true
        // lbsInterval is used as a millisecond value, the same unit as the 5000 used in start.
        mLocationOption.interval = lbsOption.lbsInterval.toLong()
        mLocationOption.isLocationCacheEnable = false
        mLocationOption.isOnceLocationLatest = true
        mLocationOption.isMockEnable = false
        client = AMapLocationClient(context)
        client!!.setLocationOption(mLocationOption)
        client!!.setLocationListener { this.handleResult(it) }
        client!!.startLocation()
    }


    /**
     * False when no client has been created yet.
     */
    override fun isStarted(): Boolean {
        return client?.isStarted ?: false
    }


    /**
     * 获取缓存定位
     */
    override fun getLocationCache(): LocationValue {
        // A separate throwaway client is set up only to read lastKnownLocation without waiting for
        // a fix; it is destroyed straight away and never touches the shared client or listener.
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationMode.Hight_Accuracy
        mLocationOption.isNeedAddress = true
        mLocationOption.isWifiScan = true
        mLocationOption.isOnceLocation = true
        mLocationOption.interval = (5 * 1000).toLong()
        mLocationOption.isLocationCacheEnable = false
        mLocationOption.isOnceLocationLatest = true
        mLocationOption.isMockEnable = false
        val cacheClient = AMapLocationClient(context)
        cacheClient.setLocationOption(mLocationOption)
        val cached = cacheClient.lastKnownLocation
        cacheClient.onDestroy()
        return convertCachedResult(cached)
    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {}


    override fun doTipSearch(keyWord: String?, listener: OnTipSearchListener?) {
        // Asks for tips for the keyword with an empty city string.
        val query = InputtipsQuery(keyWord, "")
        val inputTip = Inputtips(context, query)
        inputTip.setInputtipsListener { s, i ->
            if (i == 1000) {
                listener?.onResult(ArrayList<LocationValue>().apply {
                    s.forEach {
                        // Tips that have no coordinates are skipped, so the result list can be
                        // shorter than the tip list, or empty.
                        val point = it.point ?: return@forEach
                        // The address text is district and name joined by one space, with the name
                        // repeated as the second field.
                        this.add(LocationValue(it.district + " " + it.name, it.name, point.latitude, point.longitude))
                    }
                })
            } else {
                listener?.onFailed("")
            }
        }
        inputTip.requestInputtipsAsyn()
    }

    override fun doPoiSearch(keyWord: String?, cityCode: String?, listener: OnPoiSearchListener?) {
        // Keyword query with empty type and city strings, limited to the first page of 10 items.
        val query = PoiSearch.Query(keyWord, "", "")
        query.setPageSize(10)
        query.setPageNum(0)
        query.setCityLimit(true)
        val poiSearch = PoiSearch(context, query)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult, i: Int) {
                val item: List<PoiItem> = poiResult.pois
            }

            override fun onPoiItemSearched(poiItem: PoiItem, i: Int) {

            }
        })
        poiSearch.searchPOIAsyn()
    }

    /**
     * item must be non-null, since the !! in the bound setup throws otherwise.
     */
    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?) {
        val query = PoiSearch.Query("", "", "")
        query.setPageSize(20)
        query.setPageNum(0)
        query.setCityLimit(true)
        val poiSearch = PoiSearch(context, query)
        val point = LatLonPoint(item!!.latitude, item.longitude)
        // Searches within a 5000 radius of the item's point with an empty keyword, first page of
        // up to 20 results.
        poiSearch.bound = PoiSearch.SearchBound(point, 5000, true)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult, i: Int) {
                if (listener != null) {
                    if (i == 1000) {
                        listener.onResult(ArrayList<LocationPoiValue>().apply {
                            poiResult.pois.forEach {
                                this.add(LocationPoiValue().apply {
                                    // The address joins province, city, area name and snippet with
                                    // no separators between them.
                                    this.point = LocationValue(
                                        it.provinceName + it.cityName + it.adName + it.snippet,
                                        it.title,
                                        it.latLonPoint.latitude,
                                        it.latLonPoint.longitude
                                    )
                                    title = it.title
                                })
                            }
                        })
                    } else {
                        // Any code other than 1000 reports failure with an empty message; nothing
                        // is called when listener is null.
                        listener.onFailed("")
                    }
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem, i: Int) {

            }
        })
        poiSearch.searchPOIAsyn()
    }

    /**
     * 将高德缓存定位结果转换为定位值
     */
    private fun convertCachedResult(amapLocation: AMapLocation?): LocationValue {
        // The failure value keeps 0.0 coordinates and an empty address, so callers must check
        // exception to tell it from a real point.
        var locationVal = LocationValue(0.0, 0.0, "")
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                locationVal = conevertAmpResultToLocValue(amapLocation)
            } else {
                locationVal.exception = "errorCode: ${amapLocation.errorCode} error_info: ${amapLocation.errorInfo}"
            }
        } else {
            locationVal.exception = "errorCode: error_info: 未能获取到缓存定位"
        }
        return locationVal
    }


    @JvmOverloads
    fun handleResult(amapLocation: AMapLocation?, afterResponse: (() -> Any?)? = null) {
        // Runs on IO because geoSearch blocks on a network request; every listener call is posted
        // back to Main afterwards.
        GlobalScope.launch(Dispatchers.IO) {
            // A null location produces no callback at all, and afterResponse is not invoked
            // either.
            amapLocation?.run {
                if (this.errorCode == 0) {
                    // In accurate mode an invalid fix is reported as a failure on Main, followed by
                    // afterResponse.
                    if (lbsOption.accurateMode && !LocationUtil.isGDLocationValid(this)) {
                        val msg = "定位类型是: $locationType 定位偏差大于: $accuracy"
                        GlobalScope.launch(Dispatchers.Main) {
                            listener?.get()?.onLocationFailed(msg)
                            afterResponse?.invoke()
                        }
                        // Leaves the IO coroutine, so a rejected fix is neither reverse geocoded
                        // nor saved.
                        return@launch
                    }
                    val locationVal = conevertAmpResultToLocValue(this)
                    // 根据经纬度反查地址
                    if (StringUtil.isBlank(locationVal.address)) {
                        // 如果location无法获得，获取入库坐标
                        val distance = LocationUtil.getDistanceWithCachePoint(context,locationVal.latitude, locationVal.longitude)
                        // Within 0..50 of the cached point, the stored address is reused and no
                        // reverse geocode is made. Any other value, including a negative one,
                        // triggers geoSearch, and a non-blank result overwrites the cache.
                        if (distance in 0..50) {
                            locationVal.address = LocationUtil.getCurrentLocationAddress(context)
                        } else {
                            locationVal.address = geoSearch(
                                locationVal.latitude,
                                locationVal.longitude,
                                context
                            )
                            if (!StringUtil.isBlank(locationVal.address)) {
                                LocationUtil.saveLocationToSharePre(context, locationVal.latitude, locationVal.longitude,
                                    locationVal.accuracy, locationVal.address)
                            }
                        }
                    } else {
                        // A fix whose address is already filled is saved as the stored point
                        // directly.
                        LocationUtil.saveLocationToSharePre(context, locationVal.latitude, locationVal.longitude,
                            locationVal.accuracy, locationVal.address)
                    }
                    // The listener is called before afterResponse, so in start the client is
                    // stopped only after the result has been handed over.
                    GlobalScope.launch(Dispatchers.Main) {
                        listener?.run {
                            if (get() != null){
                                get()!!.onLocationResult(locationVal)
                            }
                        }
                        afterResponse?.invoke()
                    }

                } else {
                    // The message starts with the numeric code; for example code 12 with info "X"
                    // gives "12 X".
                    val err = StringBuilder(errorCode.toString())
                    //获取定位错误信息
                    if (null != errorInfo && errorInfo.isNotEmpty()) {
                        val end = errorInfo.indexOf(" 请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明")
                        // 不含错误码说明时保留完整错误信息
                        err.append(" ").append(errorInfo, 0, if (end >= 0) end else errorInfo.length)
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        listener?.run {
                            if (get() != null){
                                get()!!.onLocationFailed(err.toString())
                            }
                        }
                        afterResponse?.invoke()
                    }
                    // The log line is written on IO, possibly before the posted failure callback
                    // has run.
                    Log.e("AmapError", "location Error, ErrCode:"
                        + errorCode + ", errInfo:"
                        + errorInfo)
                }
            }

        }
    }

    /**
     * Copies the SDK fields one by one, turning time into its decimal string and the street number
     * into number.
     */
    internal fun conevertAmpResultToLocValue(originVal: AMapLocation): LocationValue {

        val locationValue = LocationValue(originVal.latitude, originVal.longitude, originVal.address)
        locationValue.country = originVal.country
        locationValue.province = originVal.province
        locationValue.city = originVal.city
        locationValue.cityCode = originVal.cityCode
        locationValue.district = originVal.district
        locationValue.country = originVal.country
        locationValue.street = originVal.street
        locationValue.number = originVal.streetNum
        locationValue.timestamp = originVal.time.toString()
        locationValue.altitude = originVal.altitude
        locationValue.speed = originVal.speed
        locationValue.locType = originVal.locationType
        locationValue.accuracy = originVal.accuracy
        locationValue.bearing = originVal.bearing
        return locationValue
    }

    /**
     * 逆地理名称查询方法
     */
    internal fun geoSearch(lat: Double, lon: Double, context: Context?): String {
        var locationName = ""
        val geocodeSearch = GeocodeSearch(context)
        geocodeSearch
            .setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {

                }

                override fun onGeocodeSearched(result: GeocodeResult, rCode: Int) {}
            })

        val latLonPoint = LatLonPoint(lat, lon)
        val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
        var regeocodeAddress: RegeocodeAddress? = RegeocodeAddress()
        try {
            regeocodeAddress = geocodeSearch.getFromLocation(query)
        } catch (e: AMapException) {
            e.printStackTrace()
        }

        if (regeocodeAddress != null && regeocodeAddress.formatAddress != null) {
            locationName = regeocodeAddress.formatAddress
        }
        return locationName

    }

    protected fun doSearchQuery(context: Context?, keyWord: String?) {}

    companion object {

        private val LBS_TYPE_ONCE = 16
        private val LBS_TYPE_CONSECUTIVE = 17

        private val TAG: String = AmpLocationService::class.java.simpleName
    }

}
