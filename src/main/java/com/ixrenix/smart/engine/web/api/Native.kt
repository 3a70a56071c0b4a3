/*
 * Exposes native Android features to web pages through a JavaScript bridge. At construction, the
 * init block reads the asynchronous and synchronous bridges from protocol and registers named
 * handlers for navigation-bar control, page exit, back-stack popping, location, cheat detection,
 * server time, image saving, map navigation, code scanning and device info. Asynchronous handlers
 * answer through the CallBack they receive. The answer is usually a map holding either a result
 * key such as "res" or an "error" entry. Navigation handlers forward to the global
 * ControllerManager callback and, for tab pages, to the tab controller stored for the same
 * protocol. Location results are flattened by pack, which also runs an offline SQL lookup for a
 * region id.
 */
package com.ixrenix.smart.engine.web.api

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.engine.persistence.EnginePersistence
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.flylog.utils.IdMaker
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.NavigationRouter
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.scancode.ScanCode
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge
import com.ixrenix.smart.engine.web.bridge.JSHandler
import com.ixrenix.smart.engine.web.bridge.SyncHandler
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Every handler reads protocol.get() fresh on each call and casts it to a nullable
 * JSNativeAPIRegisterProtocol. In most handlers a missing protocol therefore turns activity and
 * isTabSpu into null instead of throwing. The protocol object itself is also the key into
 * TabControllerManager.controllerStackMap.
 */
class Native(protocol: JSNativeAPIRegisterProtocol) : JSNativeAPIRegister(protocol) {
    /**
     * Passes the controllers a flag that says whether JS supplied a completion callback. complete
     * itself is never invoked here, so its presence alone is the signal.
     */
    private fun setNavigationBarReturnButton(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("setNavigationBarReturnButton", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                ControllerManager.controllerCallback?.setNavigationBarReturnButton(complete != null)
                // isTabSpu is compared with == true, so a null protocol or a null flag counts as
                // not being a tab page.
                if ((protocol.get() as JSNativeAPIRegisterProtocol?)
                        ?.isTabSpu
                        == true
                ) {
                    // The tab controller is found by the protocol object itself, so it must have
                    // been stored under that same instance for the call to reach it.
                    val tabCallback = TabControllerManager.controllerStackMap[protocol.get()]
                    tabCallback?.setNavigationBarReturnButton(complete != null)
                }
            }
        })
    }

    private fun setViewAppearAction(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("setViewAppearAction", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                if (ControllerManager.controllerCallback != null) {
                    ControllerManager.controllerCallback?.setViewAppearAction()
                }
                if ((protocol.get() as JSNativeAPIRegisterProtocol?)
                        ?.isTabSpu
                        == true
                ) {
                    val tabCallback = TabControllerManager.controllerStackMap[protocol.get()]
                    tabCallback?.setViewAppearAction()
                }
                // The {"status":"complete"} acknowledgement is sent only after both the global and
                // the tab controller have been notified.
                executerComplete(complete)
            }
        })
    }

    private fun setNavigationBarRightButton(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("setNavigationBarRightButton", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                if (ControllerManager.controllerCallback != null) {
                    // A non-map argument becomes null through as?, and that null is still
                    // forwarded to the controllers.
                    ControllerManager.controllerCallback?.setNavigationBarRightButton(jsParams as? Map<String, Any?>)
                }
                if ((protocol.get() as JSNativeAPIRegisterProtocol?)
                        ?.isTabSpu
                        == true
                ) {
                    val tabCallback = TabControllerManager.controllerStackMap[protocol.get()]
                    tabCallback?.setNavigationBarRightButton(jsParams as? Map<String, Any?>)
                }
                executerComplete(complete)
            }
        })
    }

    private fun exitPage(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("exitPage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // The acknowledgement goes out before the page is exited, so the JS callback fires
                // while the page still exists.
                executerComplete(complete)
                if (ControllerManager.controllerCallback != null) {
                    ControllerManager.controllerCallback?.exitPage()
                }
                if ((protocol.get() as JSNativeAPIRegisterProtocol?)
                        ?.isTabSpu
                        == true
                ) {
                    val tabCallback = TabControllerManager.controllerStackMap[protocol.get()]
                    tabCallback?.exitPage()
                }
            }
        })
    }

    private fun setNavigationBarTitle(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("setNavigationBarTitle", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // A null argument returns early without calling complete, so the page's callback
                // never fires in that case.
                if (jsParams == null) {
                    return
                }
                // Any argument type is accepted and turned into the title text with toString.
                val title = jsParams.toString()
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                if (ControllerManager.controllerCallback != null) {
                    ControllerManager.controllerCallback?.setNavigationBarTitle(title, activity)
                }
                if ((protocol.get() as JSNativeAPIRegisterProtocol?)
                        ?.isTabSpu
                        == true
                ) {
                    val tabCallback = TabControllerManager.controllerStackMap[protocol.get()]
                    tabCallback?.setNavigationBarTitle(jsParams.toString(), activity)
                }
                executerComplete(complete)
            }

        })
    }

    private fun returnToPageCount(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("returnToPageCount", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // The argument is parsed as a number and truncated. For example, 2.7 becomes 2 and
                // closes two activities, while 0.4 becomes 0 and does nothing.
                val pageCount = SafeParser.safeToDouble(jsParams?.toString()).toInt()
                // No callback is invoked on any path of this handler, including this early return.
                if (pageCount <= 0) {
                    return
                }

                ActivityNavigation.finishActivityCount(pageCount)
            }
        })
    }

    private fun getCacheLocation(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("getCacheLocation", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                val result: MutableMap<String?, Any?> = LinkedHashMap()

                // Location is attempted only while the page's activity is neither finishing nor
                // destroyed. Otherwise the callback gets an error map with errorCode -1.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    getLocationCache(result, complete)
                } else {
                    val errorMap = mapOf<String?, Any?>(
                        "errorCode" to -1,
                        "errorMessage" to "定位失败，当前页面已被销毁"
                    )
                    result["error"] = errorMap
                    if (complete != null) {
                        complete.onComplete(result)
                    }
                }
            }
        })
    }

    private fun getLocation(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("getLocation", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                val result: MutableMap<String?, Any?> = LinkedHashMap()

                // Same liveness guard as getCacheLocation, but this path starts a fresh fix
                // through doLocation instead of reading the cache.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    doLocation(result, complete)
                } else {
                    val errorMap = mapOf<String?, Any?>(
                        "errorCode" to -1,
                        "errorMessage" to "定位失败，当前页面已被销毁"
                    )
                    result["error"] = errorMap
                    if (complete != null) {
                        complete.onComplete(result)
                    }
                }
            }
        })
    }

    private fun getScanCode(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("scanCode", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Only a map argument is read. Any other value, or an onlyFromCamera that is not a
                // Boolean true, yields flag "0".
                val params = jsParams as? MutableMap<String?, Any?>
                val onlyFromCameraObj = params?.get("onlyFromCamera")
                val onlyFromCamera = onlyFromCameraObj as? Boolean
                val cameraOnlyFlag = if (onlyFromCamera == true) {
                    "1"
                } else {
                    "0"
                }
                // Without an activity the scanner is not opened, and complete gets an error map
                // instead.
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                if (activity != null) {
                    // Collects results across delegate callbacks. onScanComplete reports the whole
                    // list, which is empty if every result was null or blank.
                    val scanResult = ArrayList<String>()
                    ScanCode.open(
                        activity, "1", cameraOnlyFlag, object : ScanCaptureResultDelegate {
                            override fun handleScanResult(result: String?): MutableList<String> {
                                if (result != null && !result.isBlank()) {
                                    scanResult.add(result)
                                }
                                // An empty list is returned for every scan; results are kept only
                                // in scanResult.
                                return ArrayList<String>()
                            }

                            override fun onScanComplete() {
                                if (complete != null) {
                                    val result = mapOf<String?, Any?>("result" to scanResult)
                                    complete.onComplete(result)
                                }
                            }

                            override fun isContinueScan(): Boolean {
                                return false
                            }
                        }
                    )
                } else {
                    // errorCode is the text "-1" here, while the other handlers send it as a
                    // number.
                    val errorMap = mapOf<String?, Any?>(
                        "errorMessage" to "调用扫码组件失败",
                        "errorCode" to "-1"
                    )
                    if (complete != null) {
                        val result = mapOf<String?, Any?>(
                            "error" to errorMap
                        )
                        complete.onComplete(result)
                    }
                }
            }
        })
    }

    private fun getServerTime(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("getServerTime", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // The true-time value is handed to JS as is, without a wrapping map.
                val serverTime = TrueTimeService.getTrueTime()
                complete?.onComplete(serverTime)
            }
        })
    }

    private fun saveImage(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("saveImage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted. If either is missing,
                // the callback gets res false and errorCode -1 before anything is decoded.
                val cameraPermissionCheck = ContextCompat.checkSelfPermission(
                    (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity!!,
                    Manifest.permission.CAMERA
                )
                val write_external_storage = ContextCompat.checkSelfPermission(
                    (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

                val result: MutableMap<String?, Any?> = LinkedHashMap()
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED || write_external_storage != PackageManager.PERMISSION_GRANTED) {
                    result["res"] = false
                    result["error"] = mapOf<String?, Any>(
                        "errorCode" to -1,
                        "errorMessage" to "无相册保存权限"
                    )
                    if (complete != null) {
                        complete.onComplete(result)
                    }
                    return
                }

                try {
                    var map: Map<*, *>? = null
                    // jsParams must be a JSON string such as
                    // {"params":"data:image/jpeg;base64,AAAA"}. map is set only if the parse
                    // inside tryCatch completes; otherwise params stays null and imgUrl takes the
                    // fallback below.
                    tryCatch {
                        map = Gson().fromJson(
                            jsParams as? String, HashMap::class.java
                        )
                    }
                    val params: String? = map?.get("params") as? String
                    val imgUrl = params ?: ""
                    // Only the JPEG data-URL prefix is stripped, so "data:image/jpeg;base64,AAAA"
                    // becomes "AAAA". Any other prefix stays in the text given to Base64.decode.
                    val bitmapArray = Base64.decode(
                        imgUrl.replace("data:image/jpeg;base64,".toRegex(), ""), Base64.DEFAULT
                    )
                    // A random UUID name keeps repeated saves from overwriting each other in the
                    // backup directory.
                    val imageName: String = UUID.randomUUID().toString() + ".jpg"
                    val imageStoragePath = PhotoUtils.getBackupFilePath(File.separatorChar.toString() + imageName)
                    val imageDir = File(File(imageStoragePath).parent)
                    // mkdir creates only the last directory level, so the parent of that directory
                    // must already exist for the write to succeed.
                    if (!imageDir.exists()) {
                        imageDir.mkdir()
                    }
                    // use closes the stream even when write throws, and the exception then reaches
                    // the catch below.
                    FileOutputStream(imageStoragePath).use { it.write(bitmapArray) }
                    // The media-scanner broadcast makes the new file visible to gallery apps. res
                    // true is reported only after that broadcast is sent.
                    Dispatcher.mainIfNeed {
                        ApplicationContext.getContext().sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                                    File(
                                        imageStoragePath
                                    )
                                )
                            )
                        )

                        result["res"] = true

                        if (complete != null) {
                            complete.onComplete(result)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    result["res"] = false
                    if (complete != null) {
                        complete.onComplete(result)
                    }
                }
            }
        })
    }

    fun navigationToMap(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("navigationToMap", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Without an activity the handler returns and complete is never called.
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                if (activity == null) {
                    return
                }
                // Gson maps the top-level JSON to a HashMap and the nested params object to a map.
                // latitude, longitude and address must be JSON strings or absent, because of the
                // as String? casts below.
                var params: Map<*, *>? = null
                tryCatch {
                    params = Gson().fromJson(
                        jsParams as? String, HashMap::class.java
                    )
                }
                val map = params?.get("params")
                val mapMap = map as? MutableMap<String?, Any?>
                // Available map apps are listed for this activity, and the dialog only gets a weak
                // reference to it.
                val navigationRouter = NavigationRouter.getInstance()
                val mapList = navigationRouter.getMapTitleWithPackageName(activity)
                val activityWeakReference = WeakReference<Context?>(activity)
                navigationRouter.showNavigationDialog(
                    activityWeakReference, translate("请选择"), mapList, mapMap?.get("latitude") as String?, mapMap?.get("longitude") as String?, mapMap?.get("address") as String?
                )

                // complete gets null right after the dialog is shown, not after the user picks an
                // app.
                if (complete != null) {
                    complete.onComplete(null)
                }
            }
        })
    }

    fun getCheatInfo(jsBridge: DomainJavaScriptBridge?) {
        jsBridge?.register("getCheatInfo", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // A null argument defaults to true, which locates the device before checking.
                // false runs only the file-based check.
                val serviceDetection = if (jsParams == null) true else jsParams as Boolean
                val activity = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
                // With no activity the handler returns silently. A finishing or destroyed activity
                // instead yields {"error": true}.
                if (activity == null) {
                    return
                }
                val responseMap = LinkedHashMap<String?, Any?>()
                if (activity.isFinishing() || activity.isDestroyed()) {
                    responseMap["error"] = true
                    if (complete != null) {
                        complete.onComplete(responseMap)
                    }
                    return
                }
                if (!serviceDetection) {
                    // The check runs on the IO dispatcher, and the callback is delivered back on
                    // Main.
                    GlobalScope.launch(Dispatchers.IO) {
                        var checkmap = TrickAppDetection.checkFileAddrCache(activity, true)
                        // A result text containing "exception" forces ismocklocation false.
                        // Otherwise any ismocklocation other than true becomes result "normal"
                        // with false, and true stays true.
                        if (checkmap["result"] is String && (checkmap["result"] as String).contains("exception")) {
                            checkmap["ismocklocation"] = false
                        } else {
                            if (checkmap["ismocklocation"] != true) {
                                checkmap["result"] = "normal"
                                checkmap["ismocklocation"] = false
                            } else {
                                checkmap["ismocklocation"] = true
                            }
                        }

                        responseMap["cheatinfo"] = checkmap
                        withContext(Dispatchers.Main) {
                            if (complete != null) {
                                complete.onComplete(responseMap)
                            }
                        }
                    }
                } else {
                    // The fix is packed under "location" before the file check runs, so both land
                    // in the same response map.
                    val lbsOption = LbsOption(QuaroraLBSType.BDLBS).setScene("SPU作弊信息获取")
                    QuaroraLBSService.doLocation(activity, lbsOption, object : OnLocationResultListener {
                        override fun onLocationResult(locationInfo: LocationValue) {
                            responseMap["location"] = pack(locationInfo)
                            GlobalScope.launch(Dispatchers.IO) {
                                val checkmap = TrickAppDetection.checkFileAddrCache(activity, true)

                                if (checkmap["result"] is String && (checkmap["result"] as String).contains("exception")) {
                                    checkmap["ismocklocation"] = false
                                } else {
                                    if (checkmap["ismocklocation"] != true) {
                                        // When the file check flagged nothing, mockGnssProbability
                                        // decides the outcome. A value of 3 gives result "cheat"
                                        // and ismocklocation true; any other value, such as 2,
                                        // gives "normal" and false.
                                        checkmap["result"] = if (locationInfo.mockGnssProbability == 3) "cheat" else "normal"
                                        checkmap["ismocklocation"] = locationInfo.mockGnssProbability == 3
                                    } else {
                                        checkmap["ismocklocation"] = true
                                    }
                                }

                                responseMap["cheatinfo"] = checkmap
                                withContext(Dispatchers.Main) {
                                    if (complete != null) {
                                        complete.onComplete(responseMap)
                                    }
                                }
                            }
                        }

                        override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                            try {
                                // Permission denial ends with {"error": true} and no cached
                                // fallback.
                                if (code == LocErrorDesc.PERMISSSION_DENIED) {
                                    responseMap["error"] = true
                                    if (complete != null) {
                                        complete.onComplete(responseMap)
                                    }
                                    return
                                }
                                // A missing cache becomes LocationValue(0.0, 0.0), and either
                                // coordinate being exactly 0.0 counts as no fix. A usable cached
                                // fix is returned under "result", with no "cheatinfo" entry.
                                val cacheLocation = QuaroraLBSService.getLocationCache(ApplicationContext.getContext(), lbsOption) ?: LocationValue(0.0, 0.0)
                                if (cacheLocation.longitude == 0.0 || cacheLocation.latitude == 0.0) {
                                    responseMap["error"] = true
                                    if (complete != null) {
                                        complete.onComplete(responseMap)
                                    }
                                } else {
                                    responseMap["result"] = pack(cacheLocation)
                                    if (complete != null) {
                                        complete.onComplete(responseMap)
                                    }
                                }
                            } catch (e: Exception) {
                                responseMap["error"] = true
                                if (complete != null) {
                                    complete.onComplete(responseMap)
                                }
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * Returns the regionid of the first pl_region row of level 2 or 3 whose regionname equals
     * district and whose namepath contains province. For district X and province Y, the filter is
     * regionname = 'X' and namepath like '%Y%'. It returns an empty string when both inputs are
     * null or empty, when EnginePersistence.enginePersistence is null, or when no row matches.
     */
    private fun requestRegionData(district: String?, province: String?): String? {
        if (district.isNullOrEmpty() && province.isNullOrEmpty()) {
            return ""
        }
        if (EnginePersistence.enginePersistence == null) {
            return ""
        }
        // Single quotes are doubled so the values stay inside the SQL string literals
        val sql: String =
            "select * from pl_region where level in ('3','2') and regionname = '" + (district
                ?: "").replace("'", "''") + "' and namepath like '%" + (province ?: "").replace("'", "''") + "%'"
        val result: List<Map<String, String?>> = OfflineData.execSelectSQL(sql)
        return if (result.isNotEmpty()) result.get(0)?.get("regionid") as String? else ""
    }

    /**
     * Registers a synchronous handler whose return value is the answer itself: device and app
     * identifiers serialized as a single JSON object string.
     */
    fun getDeviceInfoSync(syncBridge: DomainJavaScriptSyncBridge?) {
        syncBridge?.registerSync("getDeviceInfoSync", object : SyncHandler {
            override fun onCalledSync(jsParams: Any?): String? {
                val sysInfo: MutableMap<String?, Any> = LinkedHashMap()
                sysInfo["terminalid"] = IdMaker.getTerminalId() // ID终端机唯一标识符
                sysInfo["system"] = DeviceInfo.getSystem() // 系统名
                sysInfo["systemver"] = DeviceInfo.getSystemVer() // 系统版本
                sysInfo["manufacturer"] = DeviceInfo.getManufacturer() // 如samsung
                sysInfo["devicever"] = DeviceInfo.getDeviceVer() // 如 GT-I9508
                sysInfo["devicecode"] = DeviceInfo.getDeviceCode()
                sysInfo["rom"] = DeviceInfo.getRom()
                sysInfo["romver"] = DeviceInfo.getRomVer()
                sysInfo["client"] = AppInfo.getClient()
                sysInfo["clientver"] =
                    AppInfo.getClientVer()
                sysInfo["appid"] = AppInfo.getAppId() // AppId
                sysInfo["installid"] = IdMaker.getInstallId() // InstallId
                return JSONObject(sysInfo).toString()
            }
        })
    }

    /**
     * Maps a sync function name to its answer. getUserInfoSync yields an empty string, and any
     * other name, such as foo, yields "foo mobile  undefined" with two spaces.
     */
    fun parseSyncFuncation(funcationName: String, arguments: String): String {
        when (funcationName) {
            "getUserInfoSync" -> return ""

            else -> return funcationName + " mobile  undefined"
        }
    }

    /**
     * Flattens a LocationValue into the keys JS reads directly. A null location gives null for
     * every field except regionid. regionid comes from requestRegionData, whose SQL query runs
     * synchronously on the calling thread.
     */
    private fun pack(locationInfo: LocationValue?): Map<String?, Any?> {
        val result: MutableMap<String?, Any?> = LinkedHashMap()
        result["latitude"] = locationInfo?.latitude // 纬度
        result["longitude"] = locationInfo?.longitude // 经度
        result["address"] = locationInfo?.address // 地址
        result["timestamp"] = locationInfo?.timestamp // 时间戳
        result["accuracy"] = locationInfo?.accuracy // 精度
        result["city"] = locationInfo?.city // 城市
        result["citycode"] = locationInfo?.cityCode // 城市code
        result["province"] = locationInfo?.province // 省
        result["district"] = locationInfo?.district // 区
        result["country"] = locationInfo?.country // 国家
        result["street"] = locationInfo?.street // 街
        result["number"] = locationInfo?.number // 门牌号
        result["regionid"] = requestRegionData(locationInfo?.district, locationInfo?.province)
        result["poiname"] = locationInfo?.poiname // poi
        result["detailaddr"] = locationInfo?.detailaddr // 详细地址
        result["mockGnssProbability"] =
            locationInfo?.mockGnssProbability // 模拟位置概率
        return result
    }

    /**
     * Starts a fresh fix with scene "SPU" and answers through complete twice. The first call
     * carries result with "res" or "error"; the second carries the status map from
     * executerComplete.
     */
    private fun doLocation(result: MutableMap<String?, Any?>, complete: CallBack?) {
        val lbsOption = LbsOption().setScene("SPU")
        val activity: Activity? = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
        if (activity == null) {
            return
        }
        QuaroraLBSService.doLocation(activity, lbsOption, object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {
                /**
                 * 接口定位返回定位数据Map 返回数据扁平化
                 */
                result["res"] = pack(locationInfo)
                if (complete != null) {
                    complete.onComplete(result)
                }
                executerComplete(complete)
            }

            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                try {
                    // Permission denial is reported as errorCode -2 without consulting the cache.
                    if (code == LocErrorDesc.PERMISSSION_DENIED) {
                        val errorMap = mapOf<String?, Any?>(
                            "errorCode" to -2,
                            "errorMessage" to "定位失败，无定位权限"
                        )
                        result["error"] = errorMap
                        if (complete != null) {
                            complete.onComplete(result)
                        }
                        executerComplete(complete)

                        return
                    }
                    // On other failures the cached fix is used instead. A missing cache, or any
                    // coordinate equal to 0.0 (for example latitude 0.0 with longitude 116.4), is
                    // reported as errorCode -4.
                    val locationInfo: LocationValue = QuaroraLBSService.getLocationCache(ApplicationContext.getContext(), lbsOption!!) ?: LocationValue(0.0, 0.0)
                    if (locationInfo.longitude == 0.0 || locationInfo.latitude == 0.0) {
                        val errorMap2 = mapOf<String?, Any?>(
                            "errorCode" to -4,
                            "errorMessage" to "定位失败，未知"
                        )
                        result["error"] = errorMap2
                        if (complete != null) {
                            complete.onComplete(result)
                        }
                    } else {
                        result["res"] = pack(locationInfo)
                        if (complete != null) {
                            complete.onComplete(result)
                        }
                    }
                    executerComplete(complete)
                } catch (e: Exception) {
                    // Exceptions from the cache lookup or from pack also map to errorCode -4.
                    val errorMap = mapOf<String?, Any?>(
                        "errorCode" to -4,
                        "errorMessage" to "定位失败，未知"
                    )
                    result["error"] = errorMap
                    if (complete != null) {
                        complete.onComplete(result)
                    }
                    executerComplete(complete)
                }
            }
        })
    }

    /**
     * Answers from the cached fix only, with no zero-coordinate check. An absent cache is
     * therefore still sent as "res" with latitude and longitude 0.0, followed by the status map.
     */
    private fun getLocationCache(result: MutableMap<String?, Any?>, complete: CallBack?) {
        val lbsOption = LbsOption().setScene("SPU")
        val activity: Activity? = (protocol.get() as JSNativeAPIRegisterProtocol?)?.activity
        if (activity == null) {
            return
        }
        val locationInfo: LocationValue = QuaroraLBSService.getLocationCache(activity, lbsOption) ?: LocationValue(0.0, 0.0)
        result["res"] = pack(locationInfo)
        if (complete != null) {
            complete.onComplete(result)
        }
        executerComplete(complete)
    }

    /**
     * Sends {"status":"complete"} to complete. Handlers use it as an acknowledgement; after an
     * earlier onComplete it becomes the second call on the same callback.
     */
    fun executerComplete(complete: CallBack?) {
        val result: MutableMap<String?, Any?> = LinkedHashMap()
        result["status"] = "complete"
        if (complete != null) {
            complete.onComplete(result)
        }
    }

    /**
     * Registration happens once, at construction. A null bridge skips each register call through
     * ?. Only getDeviceInfoSync goes to the sync bridge; the other thirteen handlers go to the
     * asynchronous one.
     */
    init {
        val jsBridge: DomainJavaScriptBridge? = (this.protocol.get() as JSNativeAPIRegisterProtocol?)?.bridge
        val jsSyncBridge: DomainJavaScriptSyncBridge? = (this.protocol.get() as JSNativeAPIRegisterProtocol?)?.syncBridge

        setNavigationBarReturnButton(jsBridge)
        setViewAppearAction(jsBridge)
        exitPage(jsBridge)
        setNavigationBarTitle(jsBridge)
        getLocation(jsBridge)
        getCacheLocation(jsBridge)
        getServerTime(jsBridge)
        setNavigationBarRightButton(jsBridge)
        getDeviceInfoSync(jsSyncBridge)
        navigationToMap(jsBridge)
        getCheatInfo(jsBridge)
        returnToPageCount(jsBridge)
        saveImage(jsBridge)
        // getScanCode registers its handler under the JS name "scanCode", not "getScanCode".
        getScanCode(jsBridge)
    }
}
