/*
 * Hosts a full-screen WebView that shows either a bundled asset page or a per-user topic page, and
 * connects that page to native code through a JavaScript bridge. onCreate reads the intent extras,
 * builds the views, configures the WebView, registers the bridge handlers, loads the page and then
 * checks the X5 core. If X5 is not in use or needs a reboot, a VisitTimeLineProgress banner is
 * shown. While X5Manager is downloading and installing, this activity listens to it and moves the
 * banner through PROGRESS, SUCCESS and FAILURE. Tapping the banner either offers a restart or
 * finishes the activity, and the listener is removed when the banner is closed or the activity is
 * destroyed.
 */
package com.ixrenix.quarora.visittimeline

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.quarora.visittimeline.bridge.JSHandler
import com.ixrenix.quarora.visittimeline.bridge.JavaScriptBridge
import com.ixrenix.quarora.visittimeline.bridge.JavaScriptBridgeDelegate
import com.ixrenix.quarora.widget_master.R
import java.io.File
import kotlin.system.exitProcess

class VisitTimeLineActivity : NavigationActivity(), CoreDownloadCallback {

    /**
     * Kept so that any earlier restart dialog can be dismissed before a new one is built.
     */
    private var tipDialog: MaterialDialog?=null

    /**
     * Used only when the topic extra is absent or empty.
     */
    private val defaultUrl = "file:///android_asset/visittimeline/page.html"

    private var bridge: JavaScriptBridge? = null

    /**
     * Filled in by getIntentData, and left as an empty string when the matching extra is missing.
     */
    private var topic = ""

    /**
     * memberId and selectDate reach the page only through the fetchPageData handler.
     */
    private var memberId = ""

    private var selectDate = ""

    lateinit var webView: WebView

    lateinit var progressView: VisitTimeLineProgress


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Must run before initBridge and loadWebView, because both read topic, memberId and
        // selectDate.
        getIntentData()

        setContentView(R.layout.activity_visit_timeline)
        // Assigns the lateinit webView and progressView. It has to come before the other init
        // steps, which use both views.
        initView()
        initWebView()
        initBridge()
        loadWebView()
        checkX5Status()

    }

    private fun getIntentData() {
        // Any extra value becomes its toString form. A missing bundle or key gives "".
        topic = intent.extras?.get("topic")?.toString() ?: ""
        memberId = intent.extras?.get("memberid")?.toString() ?: ""
        selectDate = intent.extras?.get("selectdate")?.toString() ?: ""
    }

    private fun initView() {
        webView = findViewById(R.id.timeline_web_view)
        progressView = findViewById(R.id.light_form_progress_view)
        progressView.callBack = object : VisitTimelineProgressCallBack {

            override fun didTouchClose(currentStyle: ProgressStyle) {
                // Stops listening, so download events no longer restyle the hidden banner.
                X5Manager.removeListener(this@VisitTimeLineActivity)
                progressView.visibility = View.GONE
            }

            override fun didTouchProgress(currentStyle: ProgressStyle) {
                when (currentStyle) {
                    // SUCCESS means installation finished or a reboot is pending, so a tap offers
                    // the restart dialog.
                    ProgressStyle.SUCCESS -> showRestartDialog()
                    ProgressStyle.FAILURE -> {
                        Toast.makeText(this@VisitTimeLineActivity, "浏览器下载失败,请重试", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    ProgressStyle.PROGRESS -> {
                        // ignore touch
                    }
                }

            }
        }
    }

    private fun initWebView() {
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true; // 设置支持javascript脚本
        webSettings.builtInZoomControls = true //设置出现缩放工具
        webSettings.setDisplayZoomControls(false)
        webSettings.setSupportZoom(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//自适应屏幕
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setAppCachePath(cacheDir.absolutePath)
        webSettings.allowFileAccess = true//设置可以访问文件
        webSettings.allowContentAccess = true //是否可访问Content Provider的资源
        webSettings.pluginState = WebSettings.PluginState.ON
        webView.removeJavascriptInterface("searchBoxJavaBridge_"); //是否存在接口漏洞,移除searchBoxJavaBridge_ 接口
        webView.removeJavascriptInterface("accessibility") //是否存在接口漏洞,移除accessibility接口
        webView.removeJavascriptInterface("accessibilityTraversal")
        webView.webViewClient = VisitTimeLimeClient(this)
    }

    private fun initBridge() {
        WebViewDebugSwitch.apply(this)
        // The delegate lets the bridge run scripts and add or remove interfaces on this webView.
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
        }).apply {
            // 跳转页面
            register("linkToNextPage", JSHandler { params, complete ->
                params ?: return@JSHandler
                // params must be a map with a string "pageCode" and may carry a "params" map.
                // Non-map input or a missing pageCode does nothing. For example,
                // {"pageCode":"A1","params":{"id":3}} opens form page A1 with {id:3}, and a
                // non-map "params" is passed as null.
                val pageCode = (params as? Map<*, *>)?.get("pageCode") as? String
                val tempParams = (params as? Map<*, *>)?.get("params") as? Map<String, Any>
                pageCode ?: return@JSHandler
                FormPageActivityEntry.start(this@VisitTimeLineActivity, pageCode, tempParams)
            })
        }

        // Adds further handlers to the same bridge instance.
        bridge!!.apply {
            // 获取H5页面参数
            register("fetchPageData", JSHandler { params, complete ->
                val paramMap = LinkedHashMap<String, Any>()
                // The page receives the current tokens, the two intent values, a debug flag of "1"
                // or "0" and the business endpoint under "__baseUrl". If complete is null, nothing
                // is sent back.
                paramMap["token"] = TokenStore.token
                paramMap["refreshtoken"] = TokenStore.refreshToken
                paramMap["tokenexpires"] = TokenStore.tokenExpires
                paramMap["memberid"] = memberId
                paramMap["selectdate"] = selectDate
                paramMap["isdebug"] = if (Tracing.isOn()) "1" else "0"
                paramMap["__baseUrl"] = BizHttpAddress.bizEndpoint
                complete?.onComplete(paramMap)
            })
            // 设置标题
            register("setNavigatorTitle", JSHandler { params, complete ->
                params?.toString()?.let {
                    // Any non-null params value becomes the title through toString.
                    getNavigationBar().title = it
                }
            })

        }
    }

    private fun loadWebView() {
        val url = if (TextUtils.isEmpty(topic)) {
            defaultUrl
        } else {
            // Topic pages live under <filesDir>/<user unique id>/resFiles/<topic>/page.html.
            val resDir = File("${ApplicationContext.getContext().filesDir}/${UserInfo.getUserUniqueID()}/resFiles")
            // canonicalFile resolves ".." segments, so a topic such as "../other" points outside
            // resDir and is rejected below.
            val page = File(resDir, "${topic}/page.html").canonicalFile
            // A rejected path returns before loadUrl, so no page is loaded.
            if (!isInsideFolder(resDir, page)) return
            Uri.fromFile(page).toString()
        }
        webView.loadUrl(url)
    }

    private fun isInsideFolder(base: File, target: File): Boolean {
        // The trailing separator stops a sibling folder from matching by prefix. For base
        // /a/resFiles the prefix is "/a/resFiles/", so /a/resFilesX/page.html fails.
        val basePath = base.canonicalPath + File.separator
        return target.canonicalPath.startsWith(basePath)
    }

    private fun checkX5Status() {
        // The banner appears only when X5 is not in use or a reboot is pending. Otherwise its
        // visibility is left as it is.
        if (!webView.isUseX5() || webView.isNeedRebootApp()) {
            progressView.visibility = View.VISIBLE
            if (webView.isNeedRebootApp()) {
                // A pending reboot skips the download and goes straight to the restart prompt.
                progressView.style = ProgressStyle.SUCCESS
            } else {
                // The activity registers as a listener before initialisation starts, so that it
                // receives the progress callbacks.
                X5Manager.addListener(this)
                X5Manager.webViewInitialIfNeed(webView)
                progressView.style = ProgressStyle.PROGRESS
            }
        }
    }

    private fun showRestartDialog() {

    tipDialog?.dismiss()

    // The dialog is not cancelable, so it closes only through its buttons.
    tipDialog = MaterialDialog.Builder(this@VisitTimeLineActivity)
        .customView(com.ixrenix.quarora.widget_master.R.layout.dialog_visittimeline_restart, false)
        .cancelable(false)
        .build()

    tipDialog?.show()

    // The view with id visittimeline_dialog_restart_button dismisses the dialog and then ends the
    // whole process with exitProcess(0).
    val cancelView = tipDialog?.findViewById(com.ixrenix.quarora.widget_master.R.id.visittimeline_dialog_restart_button)
    cancelView?.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            tipDialog?.dismiss()
            exitProcess(0)
        }
    })

    // The view with id visittimeline_dialog_cancel_button only dismisses the dialog.
    val confirmView = tipDialog?.findViewById(com.ixrenix.quarora.widget_master.R.id.visittimeline_dialog_cancel_button)
    confirmView?.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            tipDialog?.dismiss()
        }
    })
    }

    override fun onDownloadProgress(progress: Int) {
        Dispatcher.mainIfNeed {
            // Each progress event forces PROGRESS style, so a later event switches the banner back
            // to progress after a failure.
            progressView.style = ProgressStyle.PROGRESS
            progressView.progress = progress
        }
    }

    override fun onDownloadFinish(success: Boolean) {
        // A successful download changes nothing here, because onInstallFinish sets the final
        // style.
        if (!success) {
            Dispatcher.mainIfNeed {
                progressView.style = ProgressStyle.FAILURE
            }
        }
    }

    override fun onInstallFinish(success: Boolean) {
        Dispatcher.mainIfNeed {
            progressView.style = if (success) ProgressStyle.SUCCESS else ProgressStyle.FAILURE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView and unregisters, so X5Manager stops calling back into this finished
        // activity.
        webView.destroy()
        X5Manager.removeListener(this)
    }

}
