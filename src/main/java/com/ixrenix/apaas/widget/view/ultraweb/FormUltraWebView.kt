/*
 * Hosts a Tencent X5 WebView inside a FrameLayout as a form component. It loads the URL that
 * UltraWebViewEvent supplies and registers named JSHandler functions on a JavaScriptBridge, which
 * the page calls for page cache, device and network info, form events, sharing, mini-program links
 * and code scanning. Construction runs initView, which builds and loads the web view, then the
 * bridge and its handlers, then a tip banner whose text follows X5 core download progress through
 * CoreDownloadCallback. openedUrl is written by initWebView and refresh and read by
 * getDeviceInfo's origin check. stopTheWorld tears everything down once, guarded by hasStop.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.zxing.extra.BluetoothDelegateHolder
import com.google.zxing.extra.BluetoothRawScanDelegate
import com.google.zxing.extra.ScanCaptureResult
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.webview.XtWebViewUtil
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.register.FunctionRegister
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.register.LocationRegister
import com.ixrenix.apaas.widget.register.PhotoRegister
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.scancode.ScanCode
import java.util.Date

/**
 * The context must be non-null, since the superclass call unwraps it with !!. event supplies the
 * host hooks and vmCallBack links the component to its form view model.
 */
class FormUltraWebView(context: Context?, val event: UltraWebViewEvent, val vmCallBack: VMCallback) : FrameLayout(context!!),
    FormViewBehavior<String>,
    FunctionRegisterProtocol,
    CoreDownloadCallback {

    /**
     * These are host hooks. getInitUrl gives the first address, linkMiniProgram and
     * parseShareMessage are invoked from bridge handlers, and needCheckVideoFeature decides
     * whether checkX5Enabled shows the player banner at all.
     */
    interface UltraWebViewEvent {
        fun getInitUrl(context: Context): String
        fun linkMiniProgram(userName: String, path: String, miniprogramType: String)
        fun parseShareMessage(dataMap: Map<String, Any?>)
        fun needCheckVideoFeature(): Boolean
    }

    /**
     * originCallback serves page cache, event execution, the page bean and the probe manager.
     * getVMCode and getVMName are attached to every executeHandler event as the trigger control's
     * code and name.
     */
    interface VMCallback {
        val originCallback: FormViewModelCallback?
        fun getVMCode(): String?
        fun getVMName(): String?
    }

    /**
     * Assigned in initWebView during init, so it is set once construction returns. getWebView and
     * refresh still check isInitialized before using it.
     */
    private lateinit var webView: WebView
    private var title: String? = null
    private var bridge: JavaScriptBridge? = null
    /**
     * Created in initWebView. setCanGoBack later hands it the back button.
     */
    var client: UltraWebViewClient? = null
    /**
     * Read only by goBackPressed. onKeyDown goes back in history whatever this flag holds.
     */
    var canGoBack = true

    private var actionJS: ActionJSImp? = null
    /**
     * Set by the first stopTheWorld call so that later calls skip the teardown.
     */
    private var hasStop = false

    private lateinit var tipTextView: TextView

    private var backTv: TextView? = null // 返回按钮

    /**
     * Holds the LocationRegister and PhotoRegister built in initBridge. Each one receives this
     * view as its FunctionRegisterProtocol.
     */
    private val functions = mutableListOf<FunctionRegister>()

    // The address that the app itself loaded: getDeviceInfo hands the session only to a page of its origin.
    private var openedUrl: String? = null

    init {
        initView()
    }

    fun getWebView(): WebView? {
        return if (this::webView.isInitialized) webView else null
    }

    private fun initView() {
        // Order matters here. initBridge's delegate and checkX5Enabled both use webView, and
        // checkX5Enabled also writes to tipTextView, so both of those must already exist before it
        // runs.
        initWebView()
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        addView(webView, layoutParams)

        AndroidBug5497WorkaroundUtil.assistViewGroup(context, this)

        // When there is no callback, page bean or title, the untranslated fallback "无标题" is passed
        // to translate.
        title = translate(vmCallBack.originCallback?.getPageBean()?.title ?: "无标题")
        initBridge()
        initTipTextView()
        // Added after the web view, so the banner is drawn above it, across the top of the frame
        // at its wrapped height.
        addView(tipTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        checkX5Enabled()
        X5Manager.webViewInitialIfNeed(webView)
    }


    /**
     * 设置是否可以返回，同时设置返回按钮
     */
    @JvmName("setCanGoBackButton")
    fun setCanGoBack(cangoback: Boolean) {
        // Does nothing until webView exists or when the argument is false. A false argument
        // neither removes nor hides a button added earlier.
        if (this::webView.isInitialized) {
            if (cangoback) {
                //添加返回按钮
                backTv = TextView(context)
                backTv?.setText("返回")
                backTv?.gravity = Gravity.CENTER
                backTv?.setTextColor(Color.WHITE); // 设置白色文本颜色
                backTv?.setOnClickListener {
                    goBackPressed()
                }

                // 设置布局参数并添加到视图层次结构中
                val params = FrameLayout.LayoutParams(
                    DisplayUtil.dp2px(50f), DisplayUtil.dp2px(25f)
                )
                // The 5dp margins set the 50x25dp button in from the frame's top-left corner,
                // which is where a FrameLayout places children that have no gravity.
                val dp5 = DisplayUtil.dp2px(5f);
                params?.setMargins(dp5, dp5, dp5, dp5)

                backTv?.setFillColor(ColorUtil.parseColor("#55555555"))?.setCornerRadius(8f)
                addView(backTv, params)
                // After this call the client holds the same button that the onPageFinished
                // delegate shows and hides.
                client?.setBackTv(backTv)

                // The button starts hidden while there is no history. onPageFinished makes it
                // visible once a navigation creates a page to go back to.
                if (!webView.canGoBack()) {
                    backTv?.visibility = GONE
                }
            }
        }
    }


    private fun initWebView() {
        val context = context
        webView = WebView(context)
        //cookie共享
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.setSupportZoom(true)
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.loadsImagesAutomatically = true
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled = true
        webSetting.setAppCacheEnabled(true)
        // The app cache is stored in the app's own cache directory.
        val dir = context.cacheDir.absolutePath

        webSetting.setAppCachePath(dir)
        webSetting.allowFileAccess = true
        webSetting.pluginState = WebSettings.PluginState.ON
        // These names belong to interfaces that some system WebView builds inject on their own.
        // Removing them keeps them out of reach of page JavaScript.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        val url = event.getInitUrl(context)

        // Falls back to an empty group id when there is no callback or when the probe manager is
        // not a PageProbeManager.
        val trackViewGroupId = (vmCallBack.originCallback?.pageProbeManager as? PageProbeManager)?.groupId ?: ""

        val randomId = FlyEye.radomId()
        // Records the first address before loading it. refresh replaces it whenever a new URL is
        // loaded.
        openedUrl = url
        XtWebViewUtil.loadUrl(webView, url)
        client = UltraWebViewClient(context, url, trackViewGroupId, randomId)
        // backTv stays null until setCanGoBack(true) runs, so until then this delegate changes
        // nothing.
        client!!.setDelegate(object : UltraWebViewClient.UltraWebViewClientDelegate {
            override fun onPageFinished(view: WebView, url: String?) {
                if (view.canGoBack()) {
                    backTv?.visibility = View.VISIBLE
                } else {
                    backTv?.visibility = View.GONE
                }
            }
        })
        webView.webViewClient = client
        webView.webChromeClient = UltraWebChromeClient(getContext())


    }

    private fun initBridge() {
        val context = context
        WebViewDebugSwitch.apply(context)
        // Routes the bridge's script evaluation and its interface adding and removing to this
        // webView. Results of evaluated scripts are discarded because the callback passed is null.
        bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
            override fun evaluateJavascript(jsScript: String) {
                webView.evaluateJavascript(jsScript, null)
            }

            override fun addJavascriptInterface(injector: Any, injectorName: String) {
                webView.addJavascriptInterface(injector, injectorName)
            }

            override fun removeJavascriptInterface(injectorName: String) {
                webView.removeJavascriptInterface(injectorName)
            }

        })

        // jsParams must be a JSON string such as {"__CacheKey":"a"}. Any other type, or unparsable
        // text, leaves the map null, and the key then becomes "". A null cached value turns into
        // the text "null" before it is parsed back into a JsonElement.
        bridge?.register("getPageCache", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var jsParamsMap: HashMap<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        jsParamsMap = Gson().fromJson<HashMap<String, Any>>(jsParams, HashMap::class.java)
                    }
                }
                val key = jsParamsMap?.get("__CacheKey") as? String ?: ""
                val value = vmCallBack.originCallback?.getPageCache(key)
                val gson = Gson().fromJson(value.toString(), JsonElement::class.java)
                complete?.onComplete(gson)
            }
        })
        bridge?.register("setPageCache", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var jsParamsMap: HashMap<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        jsParamsMap = Gson().fromJson<HashMap<String, Any>>(jsParams, HashMap::class.java)
                    }
                }
                val key = jsParamsMap?.get("__CacheKey") as? String ?: ""
                // When __CacheValue is missing, an empty string is stored. Gson reads untyped JSON
                // numbers as Double, so a value of 3 is stored as 3.0. No result is ever sent back
                // to the page.
                val value = jsParamsMap?.get("__CacheValue") ?: ""
                vmCallBack.originCallback?.setPageCache(key, value)
            }
        })
        bridge?.register("getDeviceInfo", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val data = mutableMapOf<String, Any?>()
                val system =
                    if (DeviceUtil.harmonyOsv()?.lowercase()?.contains("harmony") == true) "HarmonyOS" + DeviceUtil.sysVersion else "Android" + DeviceUtil.sysVersion
                data["systemVersion"] = system
                data["deviceInfo"] = DeviceUtil.deviceInfo
                // Joins the first two entries of clientVersion, which therefore needs at least two
                // elements.
                data["softVersion"] = DeviceUtil.clientVersion[0] + DeviceUtil.clientVersion[1]

                // The three token fields are added only when the page now shown shares its scheme
                // and authority with openedUrl. Other pages receive device data only.
                if (onOpenedOrigin()) {
                    data["token"] = TokenStore.token;
                    data["refreshToken"] = TokenStore.refreshToken;
                    data["tokenExpires"] = TokenStore.tokenExpires;
                }


                complete?.onComplete(data)
            }
        })
        bridge?.register("getNetworkStatus", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val data = mutableMapOf<String, String>()
                // Network availability is reported as the string "1" or "0", and an unknown APN
                // type is reported as "".
                data["networkStatus"] = if (Reachable.isNetworkAvailable()) "1" else "0"
                val apiType = Reachable.getAPNType(context) ?: ""
                data["networkType"] = apiType
                complete?.onComplete(data)
            }
        })
        bridge?.register("closeWindow", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Closes one page through the navigation layer. The completion callback is never
                // invoked.
                FormPageNavigation.finishPageCount(1)
            }
        })
        bridge?.register("goToUrl", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // jsParams must be a String, or the cast throws. The URL opens in an external
                // browser chosen by the user.
                val url = jsParams as String
                val start: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                start.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(Intent.createChooser(start, "选择浏览器打开"))
            }
        })
        bridge?.register("executeHandler", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var jsParamsMap: HashMap<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        jsParamsMap = Gson().fromJson<HashMap<String, Any>>(jsParams, HashMap::class.java)
                    }
                }

                // A missing handlerName becomes "". Each params entry becomes a MemoryVM, and any
                // key that is not a String becomes "".
                val handlerName = jsParamsMap?.get("handlerName") as? String ?: ""
                val params = jsParamsMap?.get("params") as? Map<*, *> ?: mutableMapOf<String, Any?>()
                val eventContext = EventContext()
                eventContext.handlerID = handlerName
                val memoryVMs = params.entries.map { MemoryVM(it.key as? String ?: "", it.value) }
                eventContext.addParams(memoryVMs)

                // These are appended after the page's own params, so the event also carries the
                // code and name of this component.
                val triggerVMs = arrayListOf(
                    MemoryVM("__eventTriggerControlCode", vmCallBack.getVMCode()),
                    MemoryVM("__eventTriggerControlName", vmCallBack.getVMName())
                )
                eventContext.addParams(triggerVMs)

                // The handler's boolean result is passed straight to the page. If originCallback
                // is null, no answer is sent at all.
                vmCallBack.originCallback?.execEvent(
                    eventContext,
                    object : EventCompletionCallback {
                        override fun handler(result: Boolean) {
                            complete?.onComplete(result)
                        }
                    })
            }
        })

        bridge?.register("shareWXMessage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var jsParamsMap: HashMap<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        jsParamsMap = Gson().fromJson<HashMap<String, Any>>(jsParams, HashMap::class.java)
                    }
                }
                // Any exception thrown by the cast or by parseShareMessage is printed and
                // swallowed. The page gets no reply either way.
                try {
                    val params = jsParamsMap?.get("params") as? Map<String, Any?> ?: mutableMapOf()

                    event.parseShareMessage(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        bridge?.register("linkMiniProgram", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var jsParamsMap: HashMap<String, Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        jsParamsMap = Gson().fromJson<HashMap<String, Any>>(jsParams, HashMap::class.java)
                    }
                }
                try {
                    val params = jsParamsMap?.get("params") as? Map<String, Any?> ?: mutableMapOf()
                    // The host is called only when userName is present and its text is non-empty.
                    // path and miniprogramType fall back to "" when they are absent.
                    if (params.containsKey("userName") && !TextUtils.isEmpty(params["userName"].toString())) {
                        event.linkMiniProgram(
                            if (params.containsKey("userName")) params["userName"].toString() else "",
                            if (params.containsKey("path")) params["path"].toString() else "",
                            if (params.containsKey("miniprogramType")) params["miniprogramType"].toString() else ""
                        );
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        bridge?.register("scan", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Without an activity, the page is answered with an error map and nothing else
                // happens.
                val activity = getActivity() ?: return complete?.onComplete(mapOf("error" to "调用扫码组件失败")) ?: Unit
                /* 若无扫描结果委托，则继续执行 */
                if (ScanCaptureResult.getDelegate() != null)
                    // A registered ScanCaptureResult delegate is taken to mean a scan page is
                    // already open, so a second call is answered with an error instead.
                    return complete?.onComplete(mapOf("error" to "扫码进行中，请勿重复调用"))?.let { Unit } ?: Unit

                // Accepts parameters either as a JSON string or as a Map, which is converted
                // through toJsonTree. Anything that does not end up as a JsonObject is answered
                // with a parse error.
                val jsObject: JsonObject? = try {
                    if (jsParams !is Map<*, *>) {
                        Gson().fromJson(jsParams?.toString(), JsonObject::class.java)
                    } else {
                        Gson().toJsonTree(jsParams).let { it as? JsonObject }
                    }
                } catch (e: Exception) {
                    null
                }
                if (jsObject == null) {
                    complete?.onComplete(mapOf("error" to "scanCode 参数解析失败"))
                    return
                }

                Log.e("TAG_L", "onScan ${Gson().toJson(jsObject)}")

                /* 扫描源为空时，默认使用摄像头扫描 */
                val scanSource = jsObject.getAsJsonArray("scansource")?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.asString }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() } ?: listOf("camera")
                /* 是否连续扫描 */
                val continuous = (jsObject["continuous"] as? JsonPrimitive)?.asBoolean ?: false
                /* 是否支持批量扫描 */
                val multiSelect = (jsObject["multiselect"] as? JsonPrimitive)?.asBoolean ?: false
                /* 是否禁止从相册扫描 */
                val forbiddenAlbum = (jsObject["forbidalbumscan"] as? JsonPrimitive)?.asBoolean ?: false
                /* 搜索的蓝牙设备的UUID */
                val isBluetooth = "bluetooth" in scanSource
                // Only non-empty string entries of ibeaconuuids are kept, and a missing array
                // gives an empty list. When scansource is missing or holds no usable strings, the
                // sources default to camera only. For example, ["camera","bluetooth"] turns
                // bluetooth on and enables more than one source.
                val uuids = jsObject.getAsJsonArray("ibeaconuuids")?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.asString }?.filter { it.isNotEmpty() } ?: listOf()

                // This local function captures all the parsed options. For bluetooth scans, the
                // bluetooth delegate is installed before the page opens. The album flag is passed
                // as "1" or "0", and the multi-source flag is true only for more than one distinct
                // source, so ["camera","camera"] gives false.
                fun openScanPage() {
                    if (isBluetooth) {
                        BluetoothDelegateHolder.setDelegate(BluetoothRawScanDelegate(activity, uuids))
                    }
                    ScanCode.open(
                        activity, "1", if (forbiddenAlbum) "1" else "0", isBluetooth,
                        scanSource.distinct().size > 1,
                        multiSelect,
                        scanSource,
                        object : ScanCaptureResultDelegate {
                            // Each non-blank result reaches the page as {"result": text}, while
                            // blank results are dropped. The method always returns an empty list.
                            override fun handleScanResult(results: String?): List<String> {
                                Log.e("TAG_L", "scanCode $results")
                                if (!results.isNullOrBlank()) {
                                    val scan = mapOf("result" to results)
                                    Log.e("TAG_L", "onScanComplete  ${Gson().toJson(scan)}")
                                    complete?.onComplete(scan)
                                }
                                return mutableListOf()
                            }

                            // With continuous true, scanning goes on after a result, so complete
                            // may fire many times. {"__scan_end": true} is the final message the
                            // page receives.
                            override fun isContinueScan(): Boolean = continuous
                            override fun onScanComplete() {
                                complete?.onComplete(mapOf("__scan_end" to true))
                            }
                        }
                    )
                }

                // Non-bluetooth scans open right away with no permission check.
                if (!isBluetooth) return openScanPage()
                /* 检查是否有权限 */
                val deniedPermissions = getBluetoothPermissions().filter {
                    // Keeps only the permissions not yet granted. When that list is empty, the
                    // scan page opens right away.
                    ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
                }

                if (deniedPermissions.isEmpty()) return openScanPage()
                // The callback is registered under a fresh request code before
                // ensurePermissionGranted starts the request for that same code.
                val permission = PermissionRequestUtil.requestCode
                PermissionRequestUtil.addRequestPermission(permission, ArrayList(deniedPermissions)) { isAllGranted, _ ->
                    if (!isAllGranted) {
                        // On denial, the user is shown a toast and the page receives an error map.
                        // The callback returns true in both branches.
                        Toast.makeText(activity, "需要蓝牙权限才能扫描设备，请在系统设置中开启蓝牙权限后重试", Toast.LENGTH_LONG).show()
                        return@addRequestPermission complete?.onComplete(mapOf("error" to "未获得蓝牙权限"))?.let { true } ?: true
                    }
                    openScanPage()
                    return@addRequestPermission true
                }
                PermissionRequestUtil.ensurePermissionGranted(permission, activity)
            }
        })

        /* apaas api中也新增对摄像头一样，对位置授权、照片授权 */
        functions.add(LocationRegister(this))
        // These registers extend the API with location and photo permission handling, in the same
        // way as the camera.
        functions.add(PhotoRegister(this))
    }

    /**
     * 蓝牙扫描所需权限：Android 12 及以上为蓝牙权限，以下为定位权限
     */
    private fun getBluetoothPermissions(): List<String> {
        val permissions = mutableListOf<String>()
        // Build.VERSION_CODES.S is API level 31, Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add("android.permission.BLUETOOTH_SCAN")
            permissions.add("android.permission.BLUETOOTH_CONNECT")
        } else {
            permissions.add("android.permission.ACCESS_FINE_LOCATION")
            permissions.add("android.permission.ACCESS_COARSE_LOCATION")
        }
        return permissions
    }

    // Whether the page shown is of the opened page's origin (scheme and host).
    private fun onOpenedOrigin(): Boolean {
        // A missing URL is read as about:blank, which has no authority and so compares as "". Both
        // checks ignore case. Authority includes the port, so the same host with and without :8443
        // does not match.
        val page = Uri.parse(webView.url ?: "about:blank")
        val opened = Uri.parse(openedUrl ?: "about:blank")
        return page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
    }

    override fun getBridge(): JavaScriptBridge? {
        return bridge
    }

    override fun getActivity(): Activity? {
        return context as Activity
    }

    override fun getNavigatorTitle(): String? {
        return title
    }

    /**
     * A yellow banner with centred white text. Its default text stays in place until
     * checkX5Enabled or the X5 callbacks change it.
     */
    private fun initTipTextView() {
        tipTextView = TextView(context)
        tipTextView.setBackgroundColor(ColorUtil.parseColor("#E8CA2A"))
        tipTextView.setTextColor(Color.WHITE)
        tipTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER)
        tipTextView.textSize = 16f
        val padding = DisplayUtil.dp2px(8f)
        tipTextView.setPadding(0, padding, 0, padding)
        tipTextView.text = translate("播放器等待初始化，请保持网络通畅")
    }

    /**
     * Takes one of four paths. With no check needed, the banner is hidden. When a reboot is
     * needed, the restart text is shown. When X5 is already in use, the banner is hidden.
     * Otherwise the banner stays and this view subscribes to X5Manager, and stopTheWorld removes
     * that subscription.
     */
    private fun checkX5Enabled() {
        val startTime = Date().time
        Log.e("FormUltraWebView", "开始时间${startTime}")
        val needCheck = event.needCheckVideoFeature()
        if (!needCheck) {
            tipTextView.setVisibility(View.GONE)
            return
        }
        // Logs the milliseconds that passed since startTime, not a clock time.
        Log.e("FormUltraWebView", "开始时间${Date().time - startTime}")
        if (webView.isNeedRebootApp()) {
            tipTextView.text = translate("播放器初始化完毕，请重新启动应用")
            return
        }

        if (webView.isUseX5()) {
            tipTextView.setVisibility(View.GONE)
            return
        }

        X5Manager.addListener(this)
        Log.e("FormUltraWebView", "开始时间1${Date().time - startTime}")
    }

    override fun onDownloadProgress(progress: Int) {
        // The number is put into the text before translate runs, so a progress of 45 passes
        // "...进度:45%" to translate.
        tipTextView.text = translate("播放器初始化中, 进度:${progress}%")
    }

    override fun onDownloadFinish(success: Boolean) {
        tipTextView.text = translate(if (success) "播放器初始化完毕" else "播放器初始化失败")
    }

    /**
     * None of the three callbacks hides the banner. It stays visible with the final status text.
     */
    override fun onInstallFinish(success: Boolean) {
        tipTextView.text = translate(if (success) "播放器初始化完毕，请重新启动应用" else "播放器初始化失败")
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed only when there is history to go back to. Otherwise the
        // superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 页面返回
     */
    fun goBackPressed(): Boolean {
        // Returns false both when canGoBack is off and when there is no history, so the caller can
        // handle back itself.
        if (canGoBack && webView.canGoBack()) {
            webView.goBack()
            return true
        } else {
            return false
        }
    }

    /**
     * Returns null when webView is null or when capturing throws. The exception is printed and
     * then dropped.
     */
    fun getWebViewCapture(context: Context?, webView: WebView?): Bitmap? {
        if (webView == null) {
            return null
        }
        var webViewContext = context
        if (context == null) {
            webViewContext = webView.getContext()
        }
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        try {
            return getSystemWebViewBitmap(webView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getSystemWebViewBitmap(webView: WebView): Bitmap? {
        // Measuring with UNSPECIFIED lets the content decide its own size, and the view is then
        // laid out at exactly that size. If a measured side is 0, createBitmap throws, and
        // getWebViewCapture turns that into null.
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        webView.layout(
            0, 0, webView.getMeasuredWidth(),
            webView.getMeasuredHeight()
        )
        webView.setDrawingCacheEnabled(true)
        webView.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            webView.getMeasuredWidth(),
            webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(bitmap, 0f, webView.getMeasuredHeight().toFloat(), paint)
        // Renders the laid-out web view into the ARGB_8888 bitmap that is returned.
        webView.draw(canvas)
        return bitmap
    }

    override fun refresh(data: FormViewData<String>) {
        // Ignored until webView exists. Updating openedUrl along with the load keeps
        // getDeviceInfo's origin check tied to the newly loaded address.
        if (this::webView.isInitialized) {
            openedUrl = data.value
            XtWebViewUtil.loadUrl(webView, data.value)
        }
    }

    override fun getView(): View {
        return this
    }

    fun stopTheWorld() {
        // Teardown runs in a fixed order. The chrome client is destroyed, both clients are
        // detached, the web view is destroyed, and then the child views are removed, which
        // includes the web view, the banner and any back button. Last, the X5 listener is dropped.
        // Later calls do nothing.
        if (!hasStop) {
            val chromeClient = webView.webChromeClient as? UltraWebChromeClient?
            chromeClient?.destroy()
            webView.webChromeClient = null
            webView.setWebViewClient(null)
            webView.destroy()
            removeAllViews()
            hasStop = true
            X5Manager.removeListener(this)
        }
    }

}
