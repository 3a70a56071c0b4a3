/*
 * Hosts a form page in a full-size WebView and lets its scripts call native functions through a
 * JavaScriptBridge. Construction runs in a fixed order. The WebView is created, configured and
 * told to load the event's initial URL, then the bridge functions are registered, and most of
 * their work is handed to the SmartVMCallback. openedUrl is set on the first load and on each
 * refresh. It is compared with the WebView's current URL, so session tokens go only to a page of
 * the same scheme and authority. stopTheWorld tears the WebView down once and removes the
 * X5Manager listener that checkX5Enabled may have added.
 */
package com.ixrenix.apaas.widget.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.webview.XtWebViewUtil
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.smarthost.XtJsH5Host
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.apaas.widget.view.ultraweb.ActionJSImp
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView
import com.ixrenix.apaas.widget.view.ultraweb.UltraWebChromeClient
import com.ixrenix.apaas.widget.view.ultraweb.UltraWebViewClient
import java.util.Date

/**
 * context is force-unwrapped with !!, so a null Context throws at construction; getActivity later
 * casts this same context to Activity.
 */
class FormSmartView(context: Context?, val event: FormUltraWebView.UltraWebViewEvent, val vmCallBack:SmartVMCallback):
    FrameLayout(context!!), FormViewBehavior<String>, FunctionRegisterProtocol, CoreDownloadCallback {

    /**
     * Hooks the view model supplies on top of FormUltraWebView.VMCallback; each one backs a bridge
     * function registered in initBridge.
     */
    interface SmartVMCallback: FormUltraWebView.VMCallback{

        /**
         * 获取初始化配置
         */
        fun getInitConfig():MutableMap<String, Any?>;

        /**
         * 注册通知监听
         */
        fun registerTransferData(td:(String) -> Unit)

        /**
         * 执行handler
         */
        fun executeHandler(trigger:String, params:Map<String, Any?>, complete:() -> Unit);
    }

    /**
     * Assigned in initWebView during construction; refresh still checks isInitialized before
     * loading into it.
     */
    lateinit var webView: WebView
        private set
    /**
     * Built in initWebView with the initial URL, page code and trace id; its delegate injects the
     * bridge scripts each time a page starts.
     */
    var client: UltraWebViewClient? = null
    private var bridge: JavaScriptBridge? = null
    private var actionJS: ActionJSImp? = null

    /**
     * Set by stopTheWorld so that later calls skip destroying the WebView and removing the
     * listener again.
     */
    private var hasStop = false

    // The address that the app itself loaded: getDeviceInfo hands the session only to a page of its origin.
    private var openedUrl: String? = null

    /**
     * This block must stay below the openedUrl declaration: property initializers and init blocks
     * run in source order, so a later "= null" initializer would wipe the URL that initWebView
     * stores.
     */
    init {
        initView()
    }

    /**
     * The WebView must exist before addView and initBridge, since both use it;
     * X5Manager.webViewInitialIfNeed runs last, on the fully built and attached view.
     */
    private fun initView() {
        initWebView()
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        addView(webView, params)
        AndroidBug5497WorkaroundUtil.assistViewGroup(context, this)

        initBridge()
        checkX5Enabled()
        X5Manager.webViewInitialIfNeed(webView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = WebView(context)

        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are accepted for this WebView only, set through the shared
        // CookieManager instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true)

        val settings = webView.settings
        // JavaScript must be on for the bridge and the scripts injected at page start to run.
        settings.javaScriptEnabled = true
        // Built-in zoom is enabled while its on-screen controls are hidden, so pinch zoom works
        // without buttons.
        settings.setBuiltInZoomControls(true)
        settings.displayZoomControls = false
        settings.setSupportZoom(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Together with useWideViewPort, the page is laid out at its own viewport width and zoomed
        // out to fit the screen.
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.defaultTextEncodingName = "utf-8"
        settings.loadsImagesAutomatically = true

        // 开启dom存储api功能，localstorage
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(true)
        settings.setAppCachePath(context.cacheDir.absolutePath)
        settings.allowFileAccess = true
        settings.pluginState = WebSettings.PluginState.ON

        // Removes these named JavaScript interfaces from the WebView so page scripts cannot call
        // them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")

        val initUrl = event.getInitUrl(context)
        // pageCode is the probe's groupId, or an empty string when there is no originCallback, no
        // probe or no groupId; the cast requires the probe to be a PageProbeManager.
        val pageProbeManager = vmCallBack.originCallback?.pageProbeManager
        val pageCode = if (pageProbeManager != null) {
            (pageProbeManager as PageProbeManager).groupId ?: ""
        } else ""
        val traceId = FlyEye.radomId()
        // Recorded before loading, so onOpenedOrigin compares against the address this view itself
        // requested.
        openedUrl = initUrl
        XtWebViewUtil.loadUrl(webView, initUrl)

        client = UltraWebViewClient(context, initUrl, pageCode, traceId)
        // At every page start, the delegate evaluates two scripts from the client: the default
        // bridge script and smart.js. Each new page therefore gets the bridge again, and a null
        // view is skipped.
        client!!.setDelegate(object : UltraWebViewClient.UltraWebViewClientDelegate {
            override fun onPageStarted(view: WebView?, url: String?) {
                if (view == null){
                    return
                }

                view.evaluateJavascript("javascript: ${this@FormSmartView.client!!.loadXtJSBridge(view.context)}"){}
                view.evaluateJavascript("javascript: ${this@FormSmartView.client!!.loadXtJSBridge(view.context, "smart.js")}"){}
            }
        })
        webView.webViewClient = client
        webView.webChromeClient = UltraWebChromeClient(context)
    }

    private fun initBridge() {
        WebViewDebugSwitch.apply(context)

        bridge = XtJsH5Host.newBridge(webView)
        bridge?.register("getDeviceInfo") { _, complete ->
            val deviceInfo = mutableMapOf<String, Any?>()

            val systemVersion = DeviceUtil.harmonyOsv()
            // A null or non-matching harmonyOsv() falls to the Android prefix; for example,
            // getSysVersion "12" gives "Android12".
            val osv = if (systemVersion?.lowercase()?.contains("harmony") == true)
                "HarmonyOS${DeviceUtil.getSysVersion()}"
            else "Android${DeviceUtil.getSysVersion()}"
            deviceInfo["systemVersion"] = osv
            deviceInfo["deviceInfo"] = DeviceUtil.getDeviceInfo()
            // Joins the first two entries of getClientVersion; for example, ["1.2", "3"] gives
            // "1.23".
            deviceInfo["softVersion"] = DeviceUtil.getClientVersion()[0] + DeviceUtil.getClientVersion()[1]
            // The token fields are added only while the shown page shares the opened origin; any
            // other page still gets the device and version data.
            if (onOpenedOrigin()) {
                deviceInfo["token"] = TokenStore.token
                deviceInfo["refreshToken"] = TokenStore.refreshToken
                deviceInfo["tokenExpires"] = TokenStore.tokenExpires
            }
            // deviceAddOns is merged last, so any key it shares with the entries above replaces
            // their value.
            deviceInfo.putAll(XtJsH5Host.deviceAddOns())

            complete?.onComplete(deviceInfo)
        }

        bridge?.register("getNetworkStatus") { _, complete ->
            complete?.onComplete(XtJsH5Host.networkStatusMap(context))
        }

        bridge?.register("getInitConfig") { _, complete ->

            val info = vmCallBack.getInitConfig()

            complete?.onComplete(info)
        }

        bridge?.register("executeTrigger"){params, complete ->

            if (params !is Map<*,*>){
                complete?.onComplete(null)
                return@register
            }

            val mapParams = params as Map<String, Any?>
            // __triggerName selects the handler and is removed from a copy, so the handler gets
            // only the other entries; for example, {__triggerName: "save", id: 3} becomes
            // executeHandler("save", {id: 3}).
            val trigger = mapParams["__triggerName"] as String
            val triggerParams = mapParams.toMutableMap()
            triggerParams.remove("__triggerName")

            // complete is called only when the handler invokes its completion, so the JS call
            // waits until then.
            vmCallBack.executeHandler(trigger, triggerParams){

                //执行结束
                complete?.onComplete(null)
            }

        }

        //监听Native -> JS的增量通知
        bridge?.register("registerTransferData"){ params, complete ->

            vmCallBack.registerTransferData {
                // Each string the view model pushes is forwarded to the page's
                // transferDataFromNative handler as {key: "deltaValue", jsonString: payload}.
                val handlerName = "transferDataFromNative"
                val tranData = mutableMapOf<String, String>("key" to "deltaValue", "jsonString" to it)

                bridge?.callJSHandler(handlerName, tranData)
            }
        }

    }

    // Whether the page shown is of the opened page's origin (scheme and host).
    private fun onOpenedOrigin(): Boolean {
        val page = Uri.parse(webView.url ?: "about:blank")
        val opened = Uri.parse(openedUrl ?: "about:blank")
        return page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
    }

    override fun getBridge(): JavaScriptBridge? {
        return bridge
    }

    override fun getActivity(): Activity {
        // Throws ClassCastException when the view was built with a context that is not an
        // Activity.
        return context as Activity
    }

    override fun getNavigatorTitle(): String? {
        return ""
    }

    private fun checkX5Enabled(){
        val startTime = Date().time
        Log.e("FormUltraWebView", "开始时间$startTime")
        // The check returns early when no video feature check is needed, or when isNeedRebootApp
        // or isUseX5 report true. Only otherwise is this view added as a download listener, and
        // stopTheWorld removes it. The logs print the elapsed milliseconds.
        if (!event.needCheckVideoFeature()) return
        Log.e(
            "FormUltraWebView",
            "开始时间${Date().time - startTime}"
        )
        if (webView.isNeedRebootApp()) return

        if (webView.isUseX5()) return

        // 增加下载监听
        X5Manager.addListener(this)

        Log.e(
            "FormUltraWebView",
            "开始时间1${Date().time - startTime}"
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through the WebView history when it can and consumes the key; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    fun  goBackPressed(): Boolean{

        // The same history step, for callers outside key dispatch; false tells the caller there is
        // no page to go back to.
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return false
    }

    override fun refresh(data: FormViewData<String>) {
        if (::webView.isInitialized) {
            // openedUrl moves with the load, so token access follows the newly requested origin.
            openedUrl = data.getValue()
            XtWebViewUtil.loadUrl(webView, data.getValue())
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * 销毁WebView并移除所有子视图
     */
    fun stopTheWorld(){
        if (!hasStop) {

            // The clients are cleared before destroy, so the destroyed WebView no longer calls
            // into them.
            webView.webChromeClient = null
            webView.webViewClient = null
            webView.destroy()
            this.removeAllViews()

            hasStop = true
            X5Manager.removeListener(this)
        }
    }

    // -----------------------CoreDownloadCallback start---------------------------------
    override fun onDownloadProgress(progress: Int) {
        // no-op
    }

    /**
     * Download and install results are ignored; registering as a listener changes nothing in this
     * view.
     */
    override fun onDownloadFinish(success: Boolean) {
        // no-op
    }

    override fun onInstallFinish(success: Boolean) {
        // no-op
    }
    // -----------------------CoreDownloadCallback end---------------------------------
}
