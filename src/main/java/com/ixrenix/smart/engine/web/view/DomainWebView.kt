/*
 * Hosts a pooled X5 WebView inside a FrameLayout, attaches its web and chrome clients, and
 * registers JavaScript bridge handlers for page cache, device and network info, closing the page,
 * and a kick-out hook. Each constructor runs initView, which builds the web view, then the
 * bridges, then the X5 core check. loadRealUrl records the opened address, loads it and sends a
 * begin probe; release sends the end probe and tears the view down. The foreground observer and a
 * global layout listener share markForTokenRefresh, so a token refresh call into the page waits
 * until the view is shown. The nested AndroidBug5497Workaround shrinks the web view's height when
 * the visible window loses more than a quarter of the root height.
 */
package com.ixrenix.smart.engine.web.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.KickOutExecutor
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.KickOutPolicy
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.smart.engine.web.DomainChromeClient
import com.ixrenix.smart.engine.web.R
import com.ixrenix.smart.engine.web.SProductFormClient
import com.ixrenix.smart.engine.web.api.JSNativeAPIRegisterProtocol
import com.ixrenix.smart.engine.web.api.Module
import com.ixrenix.smart.engine.web.api.Native
import com.ixrenix.smart.engine.web.api.aPaaS
import com.ixrenix.smart.engine.web.bridge.DomainBridgeManager
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge
import com.ixrenix.smart.engine.web.utils.DomainProbe
import com.ixrenix.smart.engine.web.utils.DomainWebViewPool
import com.ixrenix.smart.widget.spu.ProgressStyle
import com.ixrenix.smart.widget.spu.SProductFormProgress
import kotlin.system.exitProcess
import org.json.JSONObject

/**
 * Acts as the JSNativeAPIRegisterProtocol handed to aPaaS, Native and Module in initBridge,
 * supplying them its bridges, activity, title and tab flag, and as the CoreDownloadCallback
 * registered with X5Manager while the X5 core is not ready.
 */
class DomainWebView : FrameLayout, JSNativeAPIRegisterProtocol, CoreDownloadCallback {

    /**
     * Taken from DomainWebViewPool in initWebView, which every constructor reaches through
     * initView, so it is set before any other member reads it.
     */
    lateinit var webView: WebView
        private set

    private var backTv: TextView? = null
    private var progressView: SProductFormProgress? = null
    private var tipDialog: MaterialDialog? = null

    var webViewFinishListen: WebViewFinishListen? = null

    private var bridge: DomainJavaScriptBridge? = null
    private var syncBridge: DomainJavaScriptSyncBridge? = null
    private var groupId: String? = null

    /**
     * Random id made once per instance; it tags the begin and end probes and is passed to
     * SProductFormClient and DomainChromeClient.
     */
    val viewgroupId = FlyEye.radomId()

    private var realURL: String? = null

    private var title: String? = null
    @JvmField var isTabSpu : Boolean = false
    var strackSize : Int = 0

    /**
     * Name of the page-side handler called when the app returns to the foreground, either at once
     * or on the next layout pass in which the view is visible.
     */
    private var tokenRefreshAction = "controlNativeEnterForegroundAction"

    /**
     * Set by the foreground observer when the web view is not shown; the layout listener clears it
     * after calling the handler, so each deferred refresh is sent once.
     */
    private var markForTokenRefresh = false

    var vmCallBack: VMCallback? = null

    // The address that the app itself loaded: getDeviceInfo hands the session only to a page of its origin.
    private var openedUrl: String? = null


    /**
     * The context must be non-null, since the !! throws otherwise; realURL and groupId are
     * assigned before initView because initWebView passes them to the clients.
     */
    constructor(context: Context?, url: String, groupId: String) : super(
        context!!
    ) {
        realURL = url
        this.groupId = groupId
        initView()
    }
    /**
     * Leaves realURL and groupId null, so the clients get empty strings and both probes are
     * skipped.
     */
    constructor(
        context: Context?,
        attributeSet: AttributeSet
    ) : super(context!!, attributeSet) {
        initView()
    }

    /**
     * vmCallBack is stored before initView because initWebView reads the page title through it.
     */
    constructor(
        context: Context?,
        url: String?,
        groupId: String,
        vmCallBack: VMCallback?
    ) : super(
        context!!
    ) {
        this.vmCallBack = vmCallBack
        this.groupId = groupId
        realURL = url
        initView()
    }

    fun setNavigatorTitle(title: String) {
        this.title = title
    }

    /**
     * Skipped without a groupId; the probe is built inside the lambda handed to sendProbeAsync,
     * with an empty URL when realURL is null.
     */
    private fun webcontainerbegin() {
        if (groupId == null){
            return
        }
        FlyEye.sendProbeAsync{
            val customInfos = DomainProbe(
                "webcontainerbegin",
                viewgroupId,
                realURL ?: "",
                mutableMapOf("parentgroupid" to groupId.toString())
            )
            customInfos
        }
    }

    /**
     * Sent from release and paired with the begin probe through the same viewgroupId and parent
     * group.
     */
    private fun webcontainerend() {
        if (groupId == null){
            return
        }
        FlyEye.sendProbeAsync{
            val customInfos = DomainProbe(
                "webcontainerend",
                viewgroupId,
                realURL ?: "",
                mutableMapOf("parentgroupid" to groupId.toString())
            )
            customInfos
        }
    }

    /**
     * Order matters: initBridge and checkX5Status both use the webView that initWebView acquires.
     */
    private fun initView() {
        Log.d("DomainWeb", "init spu domain web")
        initWebView()
        initBridge()
        checkX5Status()
    }

    private fun initWebView() {
        webView = DomainWebViewPool.acquireWebViewInternal(context)

        WebViewDebugSwitch.apply(context)

        val client = SProductFormClient(context, groupId ?: "", viewgroupId, realURL ?: "")
        // isErrorHandled drops overlapping reloads: the first call switches to
        // LOAD_CACHE_ELSE_NETWORK and loads cause 500 ms later, and calls arriving during that
        // wait are ignored until the flag clears after the load starts.
        client.delegate = object : SProductFormClient.UltraWebViewClientDelegate {
            private var isErrorHandled = false
            override fun reload(cause: String?) {
                if (!isErrorHandled) {
                    isErrorHandled = true
                    webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    webView.postDelayed({
                        webView.loadUrl(cause)
                        isErrorHandled = false
                    }, 500)
                }

            }

            // Only notifies the listener that the page finished; the stack size report below is
            // ignored.
            override fun onPageFinished(view: WebView?, url: String?) {
                webViewFinishListen?.let {
                    it.cangoback()
                }
            }

            override fun getH5StrackSize(size: Int) {
            }
        }
        webView.webViewClient = client

        webView.webChromeClient =
            DomainChromeClient(context, viewgroupId, realURL ?: "")


        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The web view must be added before the workaround is created, because that class treats
        // child 0 as the view to resize.
        addView(webView, layoutParams)
        AndroidBug5497Workaround.assistLinearLayout(context, this)
        // Uses the page bean's title when present, otherwise a fixed default, passed through
        // translate; a later setNavigatorTitle call replaces it.
        title = translate(vmCallBack?.getOriginCallback()?.getPageBean()?.title ?: "无标题")
    }

    private fun initBridge() {
        bridge = DomainBridgeManager.createBridge(webView)
        syncBridge = DomainBridgeManager.createSyncBridge(webView)
        Log.d("bridge", "code::" + (bridge?.hashCode() ?: 0))
        // The param must be a JSON string; a non-string or unparsable param leaves an empty map,
        // so the key becomes "". For example, '{"__CacheKey":"form"}' looks up "form", and the
        // cached value's text is parsed back into JSON before being returned.
        bridge?.register("getPageCache") { param, complete ->
            val paramsMap : Map<String, Any>  = run {
                var map : HashMap<String,Any>? = null
                tryCatch {
                    if (param is String){
                        @Suppress("UNCHECKED_CAST")
                        map = Gson().fromJson(param, HashMap::class.java) as HashMap<String, Any>?
                    }
                }
                map ?: mapOf()

            }

            val key = (paramsMap["__CacheKey"] as? String) ?: ""
            val value = vmCallBack?.getOriginCallback()?.getPageCache(key)
            val result: JsonElement = Gson().fromJson(value.toString(), JsonElement::class.java)
            complete?.onComplete(result)
        }

        // Only string values are stored: a number or object under __CacheValue becomes "". No
        // completion is sent to the page.
        bridge?.register("setPageCache") { param, complete ->
            val paramsMap : Map<String, Any>  = run {
                var map : HashMap<String,Any>? = null
                tryCatch {
                    if (param is String){
                        @Suppress("UNCHECKED_CAST")
                        map = Gson().fromJson(param, HashMap::class.java) as HashMap<String, Any>?
                    }
                }
                map ?: mapOf()

            }
            val key = (paramsMap["__CacheKey"] as? String) ?: ""
            val value = (paramsMap["__CacheValue"] as? String) ?: ""
            vmCallBack?.getOriginCallback()?.setPageCache(key, value)
        }

        // softVersion joins the first two clientVersion entries with no separator; the token
        // fields are added only when onOpenedOrigin holds, otherwise the page gets device data
        // alone.
        bridge?.register("getDeviceInfo") { param, complete ->
            val result = mutableMapOf<String, Any>()

            result["systemVersion"] = "Android ${DeviceUtil.sysVersion}";
            result["deviceInfo"] = DeviceUtil.deviceInfo
            result["softVersion"] = DeviceUtil.clientVersion.get(0) + DeviceUtil.clientVersion.get(1)
            if (onOpenedOrigin()) {
                result["token"] = TokenStore.token
                result["refreshToken"] = TokenStore.refreshToken
                result["tokenExpires"] = TokenStore.tokenExpires
            }
            complete?.onComplete(result)
        }

        // networkStatus is sent as the text "true" or "false", and networkType as "" when the type
        // is unknown.
        bridge?.register("getNetworkStatus") { param, complete ->
            val result = mutableMapOf<String, String>()
            result["networkStatus"] = Reachable.isNetworkAvailable().toString()
            result["networkType"] = Reachable.getAPNType(context) ?: ""
            complete?.onComplete(result)
        }
        // Finishes one form page through FormPageNavigation without calling complete.
        bridge?.register("closeWindow") { param, complete ->
            FormPageNavigation.finishPageCount(1)
        }
        // Each of these receives this view as its protocol, so it can reach the bridges, activity
        // and title below.
        aPaaS(this)
        Native(this)
        Module(this)

        // Accepts the response text either as a string or as the responseText entry of a map. It
        // returns silently when the policy is off, the text is not JSON, error_type is not "401",
        // or there is no current activity; the message is error_code, or a fixed default when that
        // key is missing.
        bridge?.register("xtResponseHook") { param, _ ->
            if (!KickOutPolicy.enabled) return@register
            val text = when (param) {
                is String -> param
                is Map<*, *> -> (param["responseText"] ?: return@register).toString()
                else -> return@register
            }
            val msg = try {
                val json = JSONObject(text)
                if (json.optString("error_type", "") != "401") return@register
                json.optString("error_code", "账号已在其他设备登录")
            } catch (_: Exception) {
                return@register
            }
            val activity = ApplicationContext.currentActivity ?: return@register
            // Posts the kick-out to the activity's UI thread.
            activity.runOnUiThread { KickOutExecutor.execute(activity, msg) }
        }

        // Runs on every layout pass of the web view, but sends a deferred refresh only when the
        // view is attached, shown and visible.
        webView.viewTreeObserver.addOnGlobalLayoutListener {
            Log.d("DomainWeb", "web layout listener has been called")
            if (webView.isAttachedToWindow && webView.isShown && webView.visibility == View.VISIBLE) {
                if (markForTokenRefresh) {
                    Log.d("DomainWeb", "webview is visible and need refresh token")

                    bridge?.callJSHandler(tokenRefreshAction)
                    markForTokenRefresh = false
                }
            }
        }

        // Refresh token when returning to foreground
        GlobalObservable.addObserver(this,"onForeground") {
            Log.d("DomainWeb", "onForeground has been called")
            Log.d("DomainWeb", " isAttached: ${webView.isAttachedToWindow}")
            Log.d("DomainWeb", " isShown: ${webView.isShown}")
            Log.d("DomainWeb", " Visibility: ${webView.visibility}")
            // When the view is shown the handler is called now; otherwise the flag defers it to
            // the layout listener.
            if (webView.isShown) {
                val jsHandlerName = tokenRefreshAction
                bridge?.callJSHandler(jsHandlerName)
            } else {
                markForTokenRefresh = true
            }
        }


    }

    /**
     * Returns early when the view already uses X5 or needs an app restart; otherwise this view is
     * registered for download callbacks and X5Manager is asked to initialise the core.
     */
    private fun checkX5Status() {
        if ((webView.isUseX5() && !webView.isNeedRebootApp()) || webView.isNeedRebootApp()) {
            return
        }
        // X5 core not ready: listen for download progress and initialize it
        X5Manager.addListener(this)
        X5Manager.webViewInitialIfNeed(webView)
    }

    private fun showRestartDialog() {
        tipDialog?.dismiss()
        tipDialog =
            MaterialDialog.Builder(context).customView(R.layout.dialog_sproduct_form_restart, false)
                .cancelable(false).build()
        tipDialog?.show()
        tipDialog?.findViewById(R.id.sproduct_form_dialog_restart_button)?.also {
            it.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    tipDialog?.dismiss()
                    exitProcess(0)
                }
            })
        }
        tipDialog?.findViewById(R.id.sproduct_form_dialog_cancel_button)?.also {
            it.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View?) {
                    tipDialog?.dismiss()
                }
            })
        }
    }

    /**
     * With true, adds a 50 by 25 dp back label with 5 dp margins over the page, tapping it calls
     * goBackPressed, and it is hidden when the web view has no history at the time of the call;
     * false does nothing.
     */
    fun setCanGoBack(cangoback: Boolean){
        if (webView != null && cangoback){
            backTv = TextView(context)
            backTv?.text = "返回"
            backTv?.gravity = Gravity.CENTER
            backTv?.setTextColor(Color.WHITE)
            backTv?.setOnClickListener {
                goBackPressed()
            }
            val params = LayoutParams(
                DisplayUtil.dp2px(50.0f),
                DisplayUtil.dp2px(25.0f)
            )


            params.setMargins(
                DisplayUtil.dp2px(5.0f),
                DisplayUtil.dp2px(5.0f),
                DisplayUtil.dp2px(5.0f),
                DisplayUtil.dp2px(5.0f)
            )
            backTv?.setFillColor(ColorUtil.parseColor("#55555555"))?.also { it.setCornerRadius(8f) }


            addView(backTv, params)
            if (!webView.canGoBack()) {
                backTv?.visibility = View.GONE
            }
        }
    }
    /**
     * Returns true when a history entry was consumed, false so the caller can handle back itself.
     */
    fun goBackPressed(): Boolean{
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
    override fun onDownloadProgress(progress: Int) {
        progressView?.style = ProgressStyle.PROGRESS
        progressView?.progress = progress
    }

    /**
     * A successful download leaves the style unchanged until onInstallFinish reports the result.
     */
    override fun onDownloadFinish(success: Boolean) {

        if (!success) {
            progressView?.style = ProgressStyle.FAILURE
        }
    }

    override fun onInstallFinish(success: Boolean) {
        progressView?.style = if (success) ProgressStyle.SUCCESS else ProgressStyle.FAILURE
    }

    // Whether the page shown is of the opened page's origin (scheme and host); false before a page is opened.
    internal fun onOpenedOrigin(): Boolean {
        val page = Uri.parse(webView.url ?: "about:blank")
        val opened = Uri.parse(openedUrl ?: return false)
        return page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
    }

    override fun getBridge(): DomainJavaScriptBridge? {
        return bridge
    }

    override fun getSyncBridge(): DomainJavaScriptSyncBridge? {
        return syncBridge
    }

    /**
     * Throws ClassCastException if the view was created with a context that is not an Activity.
     */
    override fun getActivity(): Activity {
        return context as Activity
    }

    override fun getNavigatorTitle(): String? {
        return title
    }
    override fun isTabSpu(): Boolean {
        return isTabSpu
    }


    /**
     * Supplies the FormViewModelCallback behind the page cache handlers and the page title.
     */
    interface VMCallback {
        fun getOriginCallback(): FormViewModelCallback?
        fun getVMName(): String?
        fun getVMCode(): String?
    }

    /**
     * The observer is removed first so no foreground callback reaches the view after destroy; the
     * page is blanked and history cleared before destroy, then children are removed and the X5
     * listener dropped.
     */
    fun release() {

        GlobalObservable.deleteObserverWithObserver(this)
        webcontainerend()
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.destroy()
        removeAllViews()
        X5Manager.removeListener(this)
    }


    /**
     * 获取webview快照方法
     */
    fun getWebViewCapture(context: Context?, webView: WebView?): Bitmap? {
        // Returns null for a null view or when capture throws; otherwise it returns the bitmap
        // drawn by getSystemWebViewBitmap.
        if (webView == null) {
            return null
        }
        var tempContext: Context? = context
        if (tempContext == null) {
            tempContext = webView.context
        }
        val measuredWidth = 1
        val measuredHeight = 1
        var bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        try {
            bitmap = getSystemWebViewBitmap(
                webView
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return bitmap
    }

    private fun getSystemWebViewBitmap(webView: WebView): Bitmap {
        // UNSPECIFIED specs let the view report its full size, which is then used for layout and
        // for an ARGB_8888 bitmap; a zero measured width or height makes createBitmap throw, which
        // the caller turns into null.
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight())
        webView.isDrawingCacheEnabled = true
        webView.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888
        )
        val bitmapCanvas = Canvas(bitmap)
        val paint = Paint()
        bitmapCanvas.drawBitmap(bitmap, 0f, webView.measuredHeight.toFloat(), paint)
        webView.draw(bitmapCanvas)
        return bitmap
    }


    /**
     * openedUrl is set before loading so the getDeviceInfo origin check compares against this
     * address; the begin probe still reports the constructor's realURL.
     */
    fun loadRealUrl(url: String){
        openedUrl = url
        webView.loadUrl(url)
        webcontainerbegin()
    }


    /**
     * Only created through assistLinearLayout, and it takes the layout's first child at
     * construction as the view whose height it adjusts.
     */
    class AndroidBug5497Workaround private constructor(private val context: Context, frameLayout: FrameLayout) {

        private val frameLayout: FrameLayout
        private var mChildOfContent: View
        private var usableHeightPrevious = 0
        private var frameLayoutParams: FrameLayout.LayoutParams
        private var originalHeight = -1

        init {
            this.frameLayout = frameLayout
            mChildOfContent = this.frameLayout.getChildAt(0)
            mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
            frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
            //获取视图第一次显示时的高度
            usableHeightPrevious = computeUsableHeight()
        }


        /**
         * Example: root height 2000 and visible height 1200 give a difference of 800, above 500,
         * so the height becomes 1200 minus the offset, and the first such change stores the
         * layout's height in originalHeight. A difference of 500 or less restores originalHeight,
         * which is still -1, the MATCH_PARENT value, if no shrink has happened yet.
         */
        private fun possiblyResizeChildOfContent() {
            val usableHeightNow = computeUsableHeight()
            if (usableHeightNow != usableHeightPrevious) {
                val usableHeightSansKeyboard = mChildOfContent.rootView.height
                val heightDifference = usableHeightSansKeyboard - usableHeightNow
                if (heightDifference > usableHeightSansKeyboard / 4) {
                    if (originalHeight == -1){
                        originalHeight = frameLayout.height
                    }
                    // In FormPageActivity2 the navigation bar height is also subtracted from the
                    // new height.
                    val offset = if (context is FormPageActivity2) context.navigationBar.height else 0
                    //键盘弹出
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference - offset
                } else {
                    frameLayoutParams.height = originalHeight
                }
                //重绘视图
                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }

        private fun computeUsableHeight(): Int{
            //获取窗口可见区域的高度
            val r = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(r)
            return r.bottom - r.top
        }

        companion object{

            fun assistLinearLayout(context: Context, frameLayout: FrameLayout){
                AndroidBug5497Workaround(context, frameLayout)
            }
        }
    }
}
