/*
 * Selects one of five location backends (AMAP, TLBS, BDLBS and two mixed kinds) from tenant
 * settings, then routes location, keyword, POI, geocoding and reverse-geocoding requests to a new
 * LocationService for that backend. initConfig should run first, because it sets the shared
 * locationType, mapType and LocationUtil.key; until then locationType stays AMAP. Requests pass
 * through ensureLbsPermission, which may show a permission dialog once per module and holds
 * concurrent callers in a shared callback list until the user answers. Started services are kept
 * in servicesList or serviceAndListenerMap so that stop or stopInsByOnLocationResultListener can
 * halt them.
 */
package com.ixrenix.apaas.lbs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.ixrenix.apaas.lbs.anticheat.AntiCheatManager
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.location.ABMixLbsService
import com.ixrenix.apaas.lbs.location.AmpLocationService
import com.ixrenix.apaas.lbs.location.BdLbsService
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.location.TBMixLbsService
import com.ixrenix.apaas.lbs.location.TlbsService
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import java.util.concurrent.ConcurrentHashMap

/**
 *单例模式
 *提供lbs定位+检索功能
 */
object QuaroraLBSService {

    /**
     * Default keys are read from manifest meta-data, and the backend comes from the last logged-in
     * tenant's raw config parsed as EntCommConfig. The configured type is used only when
     * lbssetting.enable is "1": "baidu" gives BDLBS, "tencent" gives TLBS and anything else gives
     * AMAP, while mapType keeps the raw type string. Every other path (no tenant, no raw config,
     * no lbssetting, enable not "1") ends on AMAP with key set to GDDefaultKey. When lbssetting
     * exists, key and secretKey are first taken from its setting, and the disabled branch replaces
     * only key.
     */
    fun initConfig(context: Context){

        com.ixrenix.apaas.lbs.LocationUtil.getPoiConfig()
        com.ixrenix.apaas.lbs.LocationUtil.GDDefaultKey = com.ixrenix.apaas.lbs.LocationUtil.getMetaDataValue(context, "smartsfa.amapKey")
        com.ixrenix.apaas.lbs.LocationUtil.BDDefaultKey = com.ixrenix.apaas.lbs.LocationUtil.getMetaDataValue(context, "smartsfa.bdKey")
        com.ixrenix.apaas.lbs.LocationUtil.TXDefaultKey = com.ixrenix.apaas.lbs.LocationUtil.getMetaDataValue(context, "smartsfa.tlbsKey")
        com.ixrenix.apaas.lbs.LocationUtil.TXDefaultSecretKey = com.ixrenix.apaas.lbs.LocationUtil.getMetaDataValue(context, "smartsfa.tlbsSecretKey")
        com.ixrenix.apaas.lbs.LocationUtil.saveLocationOverTImeSharePre(context,"")
        if (UserInfoDB.getLastLoginEntInfo()!=null) {
            if (UserInfoDB.getLastLoginEntInfo().tenantraw != null) {
                var tenantraw = UserInfoDB.getLastLoginEntInfo().tenantraw
                var entCommonConfig = Gson().fromJson(tenantraw, EntCommConfig::class.java)
                var lbssetting = entCommonConfig.lbssetting
                if (lbssetting != null) {
                    var enable = lbssetting.enable
                    // A null enable is replaced so that it cannot equal "1", which leads to the
                    // AMAP fallback below.
                    if (enable == null) {
                        enable = ""
                    }
                    var type = lbssetting.setting.type
                    // A missing type is treated as "amap", so mapType is never left null on this
                    // path.
                    if (type == null) {
                        type = "amap"
                    }
                    com.ixrenix.apaas.lbs.LocationUtil.key = lbssetting.setting.key.android
                    com.ixrenix.apaas.lbs.LocationUtil.secretKey = lbssetting.setting.secretkey.android

                    mapType = type
                    if (enable == "1") {
                        if (type == "baidu") {
                            locationType = QuaroraLBSType.BDLBS
                        } else if (type == "tencent") {
                            locationType = QuaroraLBSType.TLBS
                        } else {
                            locationType = QuaroraLBSType.AMAP
                        }
                    } else {
                        mapType = "amap"
                        locationType = QuaroraLBSType.AMAP
                        com.ixrenix.apaas.lbs.LocationUtil.key = com.ixrenix.apaas.lbs.LocationUtil.GDDefaultKey
                    }
                } else {
                    mapType = "amap"
                    locationType = QuaroraLBSType.AMAP
                    com.ixrenix.apaas.lbs.LocationUtil.key = com.ixrenix.apaas.lbs.LocationUtil.GDDefaultKey
                }
            } else {
                mapType = "amap"
                locationType = QuaroraLBSType.AMAP
                com.ixrenix.apaas.lbs.LocationUtil.key = com.ixrenix.apaas.lbs.LocationUtil.GDDefaultKey
            }
        }else{
            mapType = "amap"
            locationType = QuaroraLBSType.AMAP
            com.ixrenix.apaas.lbs.LocationUtil.key = com.ixrenix.apaas.lbs.LocationUtil.GDDefaultKey
        }
    }

    //切换到备用的LBS类型
    fun switchDefaultLbs(): QuaroraLBSType {
        // Every kind moves toward TLBS or TLBS_BD_MIX, and those two map to themselves, so
        // repeated calls settle there. Example: AMAP gives TLBS, then TLBS stays TLBS, and
        // AMAP_BD_MIX gives TLBS_BD_MIX. mapType is not changed here, so getCurrentLocationType
        // still reports the string set by initConfig.
        locationType = when(locationType){
            QuaroraLBSType.AMAP -> {
                //高德自动切换成腾讯地图lbs使用
                QuaroraLBSType.TLBS
            }
            QuaroraLBSType.TLBS -> {
                QuaroraLBSType.TLBS
            }
            QuaroraLBSType.BDLBS -> {
                QuaroraLBSType.TLBS //如果百度切换了，那么就切换成腾讯。
            }
            QuaroraLBSType.AMAP_BD_MIX -> {
                QuaroraLBSType.TLBS_BD_MIX
            }
            QuaroraLBSType.TLBS_BD_MIX -> {
                QuaroraLBSType.TLBS_BD_MIX //同腾讯
            }
        }
        return this.locationType
    }

    //当前使用的地图类型
    fun getCurrentLocationType():String{
        // Returns the raw type string from initConfig ("amap" on every fallback path). Neither
        // switchDefaultLbs nor the mixed-mode upgrade in doLocation updates it.
        return mapType
    }

    fun updateUserAgreement(context: Context){
        // The three services are built and then discarded, only to push the privacy agreement
        // state to the default option's backend, TLBS and BDLBS. getService already calls
        // updateUserAgreePrivacy on each instance, so each service gets the call twice.
        getService(context, LbsOption()).updateUserAgreePrivacy()
        getService(context, LbsOption(locationType = QuaroraLBSType.TLBS)).updateUserAgreePrivacy()
        getService(context, LbsOption(locationType = QuaroraLBSType.BDLBS)).updateUserAgreePrivacy()
    }

    /**
     * 定位，返回信息全面。可能耗时稍微长一点
     */
    fun doLocation(context: Context,lbsOption: LbsOption, onLocationResultListener: OnLocationResultListener){
        //当天是否超过了日限额
        var overLimit = LocationUtil.getLocationOverLimitTime(context)
        // Today's date is taken from TrueTimeService, and both sides are formatted with
        // DateFormat.yMd, so only the calendar day is compared.
        val todayDate = TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)
        if(!TextUtils.isEmpty(overLimit)){
            // Example: a limit recorded yesterday formats to a different day than today, so
            // OVER_LIMIT is cleared, the backend is chosen again and the whole call restarts. A
            // limit recorded today, or no recorded limit, falls through with the current state.
            if(overLimit!!.formatTimestamp(DateFormat.yMd)!=todayDate){
                com.ixrenix.apaas.lbs.LocationUtil.OVER_LIMIT = false
                //如果不是当天，那么就重新初始化使用哪个地图lbs
                initConfig(context)
                //重新来一下。相当于第一次使用
                doLocation(context,lbsOption,onLocationResultListener)
                return
            }
        }
        // This rewrites the shared locationType, not just this request, so the mixed kind stays in
        // force for later calls until initConfig assigns locationType again. BDLBS is left
        // unmixed.
        if(lbsOption.locationType==QuaroraLBSType.AMAP_BD_MIX){//设置成了高德+百度，当前如果是腾讯也会变成腾讯+百度
            locationType = when(locationType){
                QuaroraLBSType.AMAP -> QuaroraLBSType.AMAP_BD_MIX
                QuaroraLBSType.TLBS -> QuaroraLBSType.TLBS_BD_MIX
                QuaroraLBSType.BDLBS -> QuaroraLBSType.BDLBS
                QuaroraLBSType.AMAP_BD_MIX -> QuaroraLBSType.AMAP_BD_MIX
                QuaroraLBSType.TLBS_BD_MIX -> QuaroraLBSType.TLBS_BD_MIX
            }
        }
        //这里判断的权限是lbs权限
        ensureLbsPermission(context){
            // This block runs either at once or later, when the permission dialog is answered, so
            // the listener may be called after doLocation has returned.
            if(it){

                // Permission alone is not enough. If system location is switched off, the request
                // fails with PERMISSSION_DENIED and the lbs_service_unable text, and no service is
                // started.
                if(!checkSysLbsSetting(context)) {
                    onLocationResultListener.onLbsFailedWithDetail(
                        LocErrorDesc.PERMISSSION_DENIED,
                        context.getString(R.string.lbs_service_unable)
                    )
                    // The callback type is (Boolean) -> Any, so the early exit must return some
                    // value; ensurePermission discards callback results, so the 0 is never read.
                    return@ensureLbsPermission 0
                }

                //LbsOption设置为当前使用的地图类型
                lbsOption.locationType = locationType

                //因为初始化有可能超过日限额时，会使用其他类型的地图
                //所以这里doLocation的时候。需要重新设置一次(当前是哪个地图)
                val service = getService(context, lbsOption)
                // The instance is new on each request, so the key chosen by initConfig has to be
                // applied every time.
                service.setApiKey(com.ixrenix.apaas.lbs.LocationUtil.key)

                // Consecutive mode keeps its service in serviceAndListenerMap until stop or
                // stopInsByOnLocationResultListener is called. Single mode removes its entry from
                // the completion callback.
                if(lbsOption.consecutiveMode){
                    service.startConsecutiveLocation(wrapAntiCheatListener(onLocationResultListener), lbsOption)
                }else{
                    service.start(wrapAntiCheatListener(onLocationResultListener), lbsOption){
                        //单次形式回调，或者卸载完毕，将LBS实例移除缓存
                        cleanListenerAfterSingleLbs(onLocationResultListener)
                    }
                }

                // The map is keyed by the caller's listener, not the anti-cheat wrapper, so
                // callers can stop a service with the same object they passed in. A second request
                // with the same listener replaces the earlier entry, and the earlier service can
                // then no longer be reached through this map.
                serviceAndListenerMap[onLocationResultListener] = service
            }else{
                // A denied permission is reported through both failure callbacks, so a listener
                // that implements both hears about it twice.
                onLocationResultListener.onLocationFailed(context.getString(R.string.loc_permission_not_granted))
                onLocationResultListener.onLbsFailedWithDetail(
                    LocErrorDesc.PERMISSSION_DENIED,
                    context.getString(R.string.loc_permission_not_granted),
                )
            }
        }
    }

    /**
     * 包装监听器，在定位成功时通知防作弊管理器
     */
    private fun wrapAntiCheatListener(delegate: OnLocationResultListener): OnLocationResultListener {
        return object : OnLocationResultListener {
            override fun onLocationStart() = delegate.onLocationStart()
            /**
             * Only a non-null result counts as a success for AntiCheatManager. Null results are
             * still forwarded unchanged, and every other callback is passed straight through.
             */
            override fun onLocationResult(locationInfo: LocationValue?) {
                if (locationInfo != null) {
                    AntiCheatManager.onLocationSucceeded()
                }
                delegate.onLocationResult(locationInfo)
            }
            override fun extraResult(result: Map<String, Any>) = delegate.extraResult(result)
            override fun onLocationFailed(reason: String) = delegate.onLocationFailed(reason)
            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String) =
                delegate.onLbsFailedWithDetail(code, reason)
            override fun onLocationScan(isScaning: Boolean) = delegate.onLocationScan(isScaning)
        }
    }


    /**
     * 获取存储的定位
     */
    fun getLocationCache(context: Context, lbsOption: LbsOption): LocationValue? {
        // The service is built from the shared locationType, and the lbsOption argument is not
        // used, so the cache read is the one held by the backend currently selected.
        return getService(context, LbsOption(locationType)).getCache()
    }

    /**
     * 关键词搜索
     */
    fun doTipSearch(context: Context, content: String, lat:Double, lon: Double, listener: OnTipSearchListener){
        // If permission is denied, the listener is never called; the same holds for every search
        // method below.
        ensureLbsPermission(context) {
            if (it) {

                // This over-limit path builds a TlbsService without calling setApiKey and without
                // adding it to servicesList, so stop does not reach it.
                if(com.ixrenix.apaas.lbs.LocationUtil.OVER_LIMIT){//如果当天超限了，那么我们使用腾讯地图
                    var service = TlbsService(context,LbsOption(locationType))
                    service.doTipSearch(content,lat,lon,listener)
                }else {
                    var lbsOption = LbsOption(locationType)
                    val service = getService(context, lbsOption)
                    service.setApiKey(com.ixrenix.apaas.lbs.LocationUtil.key)
                    // The service is registered so that stop can halt a search that is still
                    // running.
                    servicesList.add(service)
                    service.doTipSearch(content, lat, lon, listener)
                }

            }
        }
    }

    /**
     * 周边poi搜索
     */
    fun doPoiSearchAround(context: Context, item: LocationValue, listener: OnPoiSearchListener){
        ensureLbsPermission(context){
            if(it){
                // Unlike the other searches, this one uses a default LbsOption rather than the
                // shared locationType, skips setApiKey and ignores OVER_LIMIT.
                val service = getService(context,LbsOption())
                servicesList.add(service)
                service.doPoiSearchAround(item, listener)
            }
        }
    }

    /**
     * poi搜索
     */
    fun doPoiSearch(context: Context, currentPage: Int = 1, cityCode: String?, item: LocationValue?, listener: OnPoiSearchListener){
        ensureLbsPermission(context) {
            if (it) {
                // The same over-limit rule applies as in doTipSearch. currentPage defaults to 1,
                // and cityCode and item are passed on as given, nulls included.
                if(com.ixrenix.apaas.lbs.LocationUtil.OVER_LIMIT){//如果当天超限了，那么我们使用腾讯地图
                    var service = TlbsService(context,LbsOption(locationType))
                    service.doPoiSearch(currentPage,cityCode,item,listener)
                }else {

                    val service = getService(context, LbsOption(locationType))
                    service.setApiKey(com.ixrenix.apaas.lbs.LocationUtil.key)
                    servicesList.add(service)
                    service.doPoiSearch(currentPage, cityCode, item, listener)
                }
            }
        }

    }

    /**
     * 地址编码搜索
     */
    fun doGeoSearch(context: Context, content: String, listener: OnGeoSearchListener) {
        ensureLbsPermission(context) {
            if (it) {
                // There is no OVER_LIMIT branch here, so geocoding always goes to the currently
                // selected backend.
                val service = getService(context, LbsOption(locationType))
                service.setApiKey(com.ixrenix.apaas.lbs.LocationUtil.key)
                servicesList.add(service)
                service.doGeoSearch(content, listener)
            }
        }
    }

    /**
     * 逆地址编码
     */
    fun getGeoInfo(context: Context, lat: Double, lon: Double, listener: OnGeoSearchListener){
        ensureLbsPermission(context) {
            if (it) {
                // Neither branch adds its service to servicesList, so stop does not reach a
                // pending reverse-geocode request.
                if(com.ixrenix.apaas.lbs.LocationUtil.OVER_LIMIT){//如果当天超限了，那么我们使用腾讯地图
                    var service = TlbsService(context,LbsOption(locationType))
                    service.geoPointSearch(lat,lon){
                        listener.onResult(it)
                    }
                }else {

                    val service = getService(context, LbsOption(locationType))
                    service.setApiKey(com.ixrenix.apaas.lbs.LocationUtil.key)
                    service.geoPointSearch(lat, lon) {
                        listener.onResult(it)
                    }
                }
            }
        }
    }


    /**
     * A new instance is created on every call, with no caching. Because this when has no else
     * branch, it must cover every QuaroraLBSType value, so adding a value requires a branch here.
     * Every service gets updateUserAgreePrivacy before it is returned.
     */
    fun getService(context: Context, option: LbsOption): LocationService {
        val service = when(option.locationType){
            QuaroraLBSType.AMAP -> AmpLocationService(context, option)
            QuaroraLBSType.TLBS -> TlbsService(context, option)
            QuaroraLBSType.BDLBS -> BdLbsService(context, option)
            QuaroraLBSType.AMAP_BD_MIX -> ABMixLbsService(context, option)
            QuaroraLBSType.TLBS_BD_MIX -> TBMixLbsService(context, option)
        }
        service.updateUserAgreePrivacy()
        return service
    }



    /**
     * 检测位置服务是否开启
     */
    fun checkSysLbsSettingAndSetup(context: Context) :Boolean{
        // The settings dialog is shown only for an AppCompatActivity; any other context simply
        // gets false back.
        var lbs = checkSysLbsSetting(context)
        if(!lbs){
            if(context is AppCompatActivity){
                LbsProviderNotiFragment.startDialog(context.supportFragmentManager)
            }
        }
        return lbs
    }

    fun checkSysLbsSetting(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From API 28 the single isLocationEnabled switch is used. Below that, location counts as
        // on if either the network provider or the GPS provider is enabled.
        val result =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.isLocationEnabled
        } else {
            val gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || gpsEnabled
        }
        return result
    }

    fun checkLbsPermission(context: Context): Pair<Boolean, String> {
        // Only the two location permissions are checked here, unlike the longer lists used by
        // ensureLbsPermission and ensureMapPermission.
        return checkPermissionList(context, arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ))
    }

    private fun checkPermissionList(
        context: Context,
        requestList: ArrayList<String>,
    ): Pair<Boolean, String> {
        var hasAllPermission = true
        var androidStage = ""
        for (stage in requestList){
            // -1 is PackageManager.PERMISSION_DENIED. The loop stops at the first missing
            // permission and returns its label, so only one permission is ever named. Example:
            // coarse granted and fine denied gives false with the fine label. ACCESS_WIFI_STATE
            // falls to the else branch and gets no label.
            if (ContextCompat.checkSelfPermission(context, stage) == -1) {
                hasAllPermission = false
                androidStage = when (stage) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> "获取手机位置"
                    Manifest.permission.INTERNET -> "访问手机网络"
                    Manifest.permission.ACCESS_COARSE_LOCATION -> "获取手机位置"
                    Manifest.permission.ACCESS_NETWORK_STATE -> "访问手机网络"
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> "读写手机文件"
                    else -> ""
                }
                break
            }
        }
        return Pair(hasAllPermission, androidStage)
    }


    /**
     * Holds the callbacks waiting for the answer to the permission dialog currently shown. Every
     * access happens under synchronized(this).
     */
    private val cbs = ArrayList<(Boolean)-> Any >()

    /**
     * 权限返回执行回调
     */
    internal fun executeCallbacks(it: Boolean) {
        // The list is copied and cleared under the lock, and the callbacks run outside it. A
        // callback that calls ensurePermission again therefore adds to a fresh list instead of the
        // batch being delivered.
        val pending = synchronized(this) {
            val copy = ArrayList(cbs)
            cbs.clear()
            copy
        }
        for (cb in pending){
            cb(it)
        }
    }
    /**
     * Holds the module ids (moduleInfo.first) that have already shown their dialog. Entries are
     * never removed, so each module asks at most once per process; later callers without
     * permission get false unless a request is still pending.
     */
    private val oneTimeRequest = ConcurrentHashMap<String, Boolean>()

    /**
     * 确保权限
     * 每个模块只弹一次权限申请对话框
     */
    private fun ensurePermission(
        context: Context,
        requestList: ArrayList<String>,
        moduleInfo: Pair<String, String>,
        callback: (Boolean) -> Any
    ) {
        val handler = Handler(Looper.getMainLooper())
        val checkpermisionResult = checkPermissionList(context, requestList)
        val hasAllPermission = checkpermisionResult.first
        val androidStage = checkpermisionResult.second

        var needToRequest = false
        synchronized(this){
            // A request starts only when a permission is missing, this module has not asked
            // before, and the context is an Activity. Claiming the module id under the same lock
            // prevents two concurrent callers from both starting a request. Clearing cbs drops any
            // callbacks still waiting on an earlier request, so those are never called.
            needToRequest = !hasAllPermission && !oneTimeRequest.containsKey(moduleInfo.first) && context is Activity
            if(needToRequest){
                cbs.clear()
                oneTimeRequest[moduleInfo.first] = true
            }
        }

        // The callback is queued when this call starts the request or one is still pending, and
        // gets that request's result once; any other caller without permission gets false at once.
        if(!hasAllPermission){
            // An Activity that is not an AppCompatActivity still marks the module as asked above,
            // but it reaches the else branch. Because cbs was just cleared there, its callback
            // gets false.
            if(needToRequest && context is AppCompatActivity){
                synchronized(this){
                    cbs.add(callback)
                }
                val requestPermissionNow = {
                    LbsPermissionNotiFragment.startDialog(
                        context.supportFragmentManager,
                        requestList,
                        object : LbsPermissionNotiFragment.CallBack {
                            override fun callBack(isGranted: Boolean) {
                                executeCallbacks(isGranted)
                                // After a grant, the system location switch is also checked, and
                                // the settings dialog is offered if it is off. The queued
                                // callbacks have already run by this point.
                                if(isGranted) {
                                    checkSysLbsSettingAndSetup(context)
                                }
                            }
                        })
                }
                // If the dialog is already loaded, nothing new is shown. A toast names the missing
                // permission and the module, and every queued callback, this one included, gets
                // false.
                if(LbsPermissionNotiFragment.getDialogLoaded(context)) {
                     handler.post {
                         // The toast is created inside a post to the main looper, so it runs there
                         // whichever thread called ensurePermission.
                         val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                         toast.setText("权限 [$androidStage] 未被允许,可能导致[${moduleInfo.second}]无法正常工作。请前往系统权限设置功能开启相关权限。" )
                         toast.show()
                     }
                    executeCallbacks(false)
                }else{
                    requestPermissionNow()
                }
            }else if(!synchronized(this){ cbs.isNotEmpty() && cbs.add(callback) }){
                callback(false)
            }
        }else{
            callback(true)
        }
    }

    /**
     * 确保地图所需权限
     */
    fun ensureMapPermission(context: Context, callback: (Boolean) -> Any){
        // The module id "map" is separate from "lbs", so the map dialog and the location dialog
        // are each offered once, although both share the same pending callback list.
        ensurePermission(context, arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET
        ), Pair("map", "地图"), callback)
    }

    /**
     * 获取lbs所需权限列表
     */
    fun getLbsPermissionList(): ArrayList<String> {
        // This list matches the one in ensureMapPermission, not the shorter list that
        // ensureLbsPermission checks.
        return arrayListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
        )
    }

    /**
     * 确保LBS定位权限
     */
    fun ensureLbsPermission(context: Context, callback: (Boolean) -> Any){
        // Every location and search call in this object comes through here with module id "lbs".
        ensurePermission(context, arrayListOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ), Pair("lbs", "定位"), callback)
    }


    fun stop(){
        // Stops both the search services and the location services, then empties both registries.
        for(service in servicesList){
            service.stop()
        }
        servicesList.clear()

        val keyList: Set<OnLocationResultListener> = serviceAndListenerMap.keys
        for (listener in keyList) {
            serviceAndListenerMap[listener]?.stop()
        }
        serviceAndListenerMap.clear()
    }

    private fun cleanListenerAfterSingleLbs(listener: OnLocationResultListener) {
        //如果是单次形式，那么用完就要删除
        servicesList.remove(serviceAndListenerMap[listener])
        serviceAndListenerMap.remove(listener)
    }

    fun stopInsByOnLocationResultListener(listener: OnLocationResultListener){
        // A listener with no entry does nothing: the ?. skips stop, and both removals leave the
        // collections unchanged.
        serviceAndListenerMap[listener]?.stop()
        servicesList.remove(serviceAndListenerMap[listener])
        serviceAndListenerMap.remove(listener)
    }

    //存储的服务列表
    private val servicesList = ArrayList<LocationService>()
    /**
     * Holds location services keyed by the caller's listener. Entries leave through single-mode
     * completion, stopInsByOnLocationResultListener or stop.
     */
    private val serviceAndListenerMap = HashMap<OnLocationResultListener,LocationService>()
    //lbs类型
    private var locationType:QuaroraLBSType = QuaroraLBSType.AMAP

    /**
     * The raw backend type string returned by getCurrentLocationType; only initConfig assigns it.
     */
    private var mapType = ""

}
