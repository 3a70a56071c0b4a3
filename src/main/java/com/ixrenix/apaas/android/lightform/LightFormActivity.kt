/*
 * Hosts a web form page inside an X5 WebView and connects it to native screen features through a
 * JavaScript bridge. onCreate reads the page settings from the Intent extras, builds the
 * navigation bar, wires the layout and the download-progress view, and then calls initWebView,
 * initBridge, loadWebView and checkX5Status in that order. loadWebView builds the page URL from
 * the page type, the page code, the record id and the session tokens from TokenStore. Bridge
 * handlers let the page change the title and the right button, take over the back action, open
 * another form page, read the tokens, or finish the form. The X5Manager download callbacks drive
 * the progress view, which can offer a process restart once an install has finished.
 */
package com.ixrenix.apaas.android.lightform

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridge
import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.android.lightform.bridge.tryCatch
import com.ixrenix.apaas.android.lightform.register.FunctionRegister
import com.ixrenix.apaas.android.lightform.register.FunctionRegisterProtocol
import com.ixrenix.apaas.android.lightform.register.LocationRegister
import com.ixrenix.apaas.android.lightform.register.PhotoRegister
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.beginProbe
import com.ixrenix.apaas.servicese.flyeye.extension.endProbe
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.x5.CoreDownloadCallback
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.utils.x5.isNeedRebootApp
import com.ixrenix.apaas.utils.x5.isUseX5
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import java.lang.reflect.Type
import kotlin.system.exitProcess

@Deprecated("轻表单已经在功能上废弃，不要再修改和新增")
open class LightFormActivity : NavigationActivity(), CoreDownloadCallback, FunctionRegisterProtocol, IActivityProbe {

    /**
     * Intent extra keys that onCreate reads; linkToNextPage writes the literals "PAGE_CODE" and
     * "TITLE", which match PAGE_CODE and TITLE.
     */
    companion object {
        const val VISITCONTENTID = "VISITCONTENTID"
        const val VISITCUSTOMERSTATUSID = "VISITCUSTOMERSTATUSID"
        const val VISIT_RECORDID = "VISITRECORDID"
        const val VISIT_STEP_STATUS = "VISITSTEPSTATUS"

        const val TITLE = "TITLE"
        const val PAGE_CODE = "PAGE_CODE"
        const val IS_READONLY = "IS_READONLY"
        const val NAV_RIGHT_TEXT = "NAV_RIGHT_TEXT"
        const val IS_VISIT_WORK = "IS_VISIT_WORK" //查访作业不展示跳过按钮
        const val PAGE_TYPE = "PAGE_TYPE"
    }

    private var pageData = mutableMapOf<String, Any>()
    /**
     * Replaced in onCreate by the PAGE_TYPE extra; loadWebView picks its URL layout from the value
     * of this type.
     */
    private var pageType = LightFormType.Editing
    private var navRightText = ""
    private var visitContentId = ""

    lateinit var content: FrameLayout

    private var isVisitWork = false
    private var isShowSkipBtn = false
    private var tipDialog: MaterialDialog? = null
    private var pageCode: String? = null
    private var title: String? = null
    private var isReadOnly = false
    /**
     * Set to true by the page's setNavigatorReturnButton call, and nothing here resets it; once
     * set, back presses and the left button are sent to the page's controlNativeReturnAction
     * handler.
     */
    private var controlReturnByJs = false

    lateinit var webView: WebView
    lateinit var progressView: LightFormProgress

    private var bridge: JavaScriptBridge? = null
    override fun getBridge(): JavaScriptBridge? {
        return bridge
    }

    /**
     * Hook for subclasses, called when the page reports the "complete" operation. The default runs
     * the callback at once, which finishes the activity, so an override must still invoke callback
     * itself if the screen should close.
     */
    open fun finishCompletion(params: Map<String, Any>?, callback: () -> Unit) = callback.invoke()

    /**
     * Filled at the end of initBridge with location and photo registers, each built with this
     * activity as their FunctionRegisterProtocol.
     */
    private var functions = mutableListOf<FunctionRegister>()
    override fun getActivity(): Activity = this
    override fun getNavigatorTitle(): String? = title

    // 广播id
    override val groupId: String = FlyEye.radomId()
    /**
     * True only for HISTORY pages; back and the left button then close the screen at once, ahead
     * of any page-controlled return or WebView history.
     */
    private var historyReturnByJs: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ///查访作业
        visitContentId = (intent.getStringExtra(VISITCONTENTID) ?: "")
        navRightText = (intent.getStringExtra(NAV_RIGHT_TEXT) ?: "")
        isVisitWork = intent.getBooleanExtra(IS_VISIT_WORK, false)

        pageCode = intent.getStringExtra(PAGE_CODE)
        title = intent.getStringExtra(TITLE)
        isReadOnly = intent.getBooleanExtra(IS_READONLY, false)
        // valueOf throws on a name that is not an enum constant, so an unknown PAGE_TYPE falls
        // back to Editing, and a missing extra gives "Editing" directly.
        pageType = try {
            LightFormType.valueOf(intent.getStringExtra(PAGE_TYPE) ?: "Editing")
        } catch (e: Exception) {
            e.printStackTrace()
            LightFormType.Editing
        }
        if (pageType.value == LightFormType.HISTORY.value) {
            historyReturnByJs = true
        }

        /// 导航栏
        this.navigationBar.setTitle(translate(title ?: "无标题"))
        val rightText = navRightText
        //根据不同表单加不同标题
        navigationBar.setRightMenuView(TextView(this).apply {
            text = translate(rightText)
            setTextColor(Color.WHITE)
            textSize = 16f
            setOnClickListener(OnNavRightTextSafeClickImp())
        })

        // Always true after this point, so the right-button handler is skipped whenever
        // IS_VISIT_WORK was passed as true.
        isShowSkipBtn = true

        // The layout must be set before the lateinit views below are looked up, and webView must
        // be assigned before initWebView and the later calls use it.
        setContentView(R.layout.activity_light_form)
        webView = findViewById(R.id.light_form_web_view)
        content = findViewById(R.id.content)

        AndroidBug5497WorkaroundUtil.assistViewGroup(this, content)

        progressView = findViewById(R.id.light_form_progress_view)
        // Progress view for the X5 kernel download: closing it stops listening for download
        // events; tapping it after a successful install offers a restart, and after a failure it
        // shows a toast and closes the screen.
        progressView.callBack = (object : LightFormProgressCallBack {
            override fun didTouchClose(currentStyle: ProgressStyle) {
                X5Manager.removeListener(this@LightFormActivity)
                progressView.visibility = View.GONE
            }

            override fun didTouchProgress(currentStyle: ProgressStyle) {
                when (currentStyle) {
                    ProgressStyle.SUCCESS -> {
                        showRestartDialog()
                    }
                    ProgressStyle.FAILURE -> {
                        progressView.style = ProgressStyle.FAILURE
                        Toast.makeText(this@LightFormActivity, "浏览器下载失败,请重试", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    else -> {
                    }
                }
            }
        })

        beginProbe(navigationBar.getTitle())
        // The bridge and its handlers are created before loadWebView starts the page load.
        initWebView()
        initBridge()
        loadWebView()
        checkX5Status()
    }


    open fun navBarRightMenuClick() {

    }

    inner class OnNavRightTextSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            navBarRightMenuClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        X5Manager.removeListener(this)

        // 结束广播
        endProbe()
    }

    /**
     * Back key order: a HISTORY page closes; a page that took over the back action gets
     * controlNativeReturnAction; otherwise the WebView goes back in its own history if it can;
     * only then does the default back handling run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (historyReturnByJs) {
                finish()
                return false
            }
            if (controlReturnByJs) {
                bridge?.callJSHandler("controlNativeReturnAction")
                return false
            } else if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Same order as the back key, without the WebView history step: the default left-button
     * behaviour runs only when the page has not taken over the return action.
     */
    override fun onClickLeftButton() {
        if (historyReturnByJs) {
            finish()
            return
        }
        if (!controlReturnByJs) {
            super.onClickLeftButton()
            return
        }
        bridge?.callJSHandler("controlNativeReturnAction")
    }

    private fun initWebView() {
        val set = webView.getSettings()

        set.setJavaScriptEnabled(true) //允许JS执行
        set.setBuiltInZoomControls(true)
        set.setDisplayZoomControls(false)

        // 支持双击缩放
        set.setSupportZoom(true);

        // 改变 HTML 文本在页面显示的方式从而避免 UI Widget 和 页面内容的重新布置如果值为 LayoutAlgorithm#NARROW_COLUMNS ，那么WebView 会尝试使所有列的宽度与屏幕宽度相吻合， TEXT_AUTOSIZING 和 草书和装饰型的字体将会被视为 SANS_SERIF 和 SERIF 。如果值为 LayoutAlgorithm#TEXT_AUTOSIZING ， 那么WebView 会提高所有文字的尺寸到 125% , 它同时可以加速页面解析 .
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

        set.setLoadWithOverviewMode(true) //缩放至屏幕的大小
        set.setUseWideViewPort(true) //将图片调整到适合webview的大小

        //设置字符编码
        set.setDefaultTextEncodingName("utf-8")
        //设置是否自动加载图片
        set.setLoadsImagesAutomatically(true)
        //启用HTML本地存储：设置是否使用 HTML5的 DOM存储API
        set.setDomStorageEnabled(true)
        //启用数据库存储API
        set.setDatabaseEnabled(true)
        //设置应用缓存API可用
        set.setAppCacheEnabled(true)
        //设置应用程序存储缓存的路径
        set.setAppCachePath(cacheDir.absolutePath)
        //设置是否允许加载文件协议下的文件
        set.setAllowFileAccess(true)
        //禁用或启用访问
        set.setAllowContentAccess(true)

        //启用插件
        set.setPluginState(WebSettings.PluginState.ON)

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // The client receives the screen's groupId and a fresh random id.
        val client = LightFormClient(this, groupId, FlyEye.radomId(), "")
        webView.webViewClient = client

        val chrome = LightFormChromeClient(this)
        webView.webChromeClient = chrome
    }

    /**
     * Builds the page URL as a hash route under the litheform base address taken from the last
     * login's enterprise info. For example, a VIEW page with code A1 and record id 42 gives base +
     * "/litheform_web/#/?code=A1&platform=mobile&fromPage=other&path=/lithe-form/info&id=42",
     * followed by token, refreshtoken, tokenexpires and tenantcode.
     */
    private fun loadWebView() {
        val token = TokenStore.token
        // With no account info, the tenant code is left empty instead of null.
        val tenantCode = UserInfo.accountInfo?.tenantCode ?: ""
        val litheform = UserInfoDB.getLastLoginEntInfo().litheform

        var url: String
        val pageTypeValue = pageType.value
        if (pageTypeValue == LightFormType.VIEW.value) {
            //查看页
            url = litheform + "/litheform_web/#/?code=" + pageCode + "&platform=mobile&" +
                "fromPage=other" +
                "&path=/lithe-form/info" +
                "&id=" + visitContentId
            url = "$url&token=$token"
            url = "$url&refreshtoken=${TokenStore.refreshToken}"
            url = "$url&tokenexpires=${TokenStore.tokenExpires}"
            url = "$url&tenantcode=$tenantCode"
            // Only the VIEW branch reads isReadOnly; it adds operatorbtns=0 to the page URL.
            if (this.isReadOnly) {
                url = "$url&operatorbtns=0"
            }

        } else if (pageTypeValue == LightFormType.MENU.value) {
            //菜单页
            url = litheform + "/litheform_web/#/?moduleid=" + pageCode + "&platform=mobile&" +
                    "fromPage=other" +
                    "&path=/lithe-form-menu"
            url = "$url&token=$token"
            url = "$url&refreshtoken=${TokenStore.refreshToken}"
            url = "$url&tokenexpires=${TokenStore.tokenExpires}"
            url = "$url&tenantcode=$tenantCode"
        } else if (pageTypeValue == LightFormType.HISTORY.value) {
            //历史页
            url = litheform + "/litheform_web/#/?code=" + pageCode + "&platform=mobile&" +
                    "fromPage=list" +
                    "&path=/lithe-form-history/info" +
                    "&id=" + visitContentId
            url = "$url&token=$token"
            url = "$url&refreshtoken=${TokenStore.refreshToken}"
            url = "$url&tokenexpires=${TokenStore.tokenExpires}"
            url = "$url&tenantcode=$tenantCode"
        } else if (pageTypeValue == LightFormType.MODIFY.value) {
            //编辑页
            url = (litheform + "/litheform_web/#/?code=" + pageCode + "&platform=mobile" +
                "&path=/lithe-form/edit") +
                "&fromPage=other" +
                "&id=$visitContentId"
            url = "$url&token=$token"
            url = "$url&refreshtoken=" + TokenStore.refreshToken
            url = "$url&tokenexpires=" + TokenStore.tokenExpires
            // Only the MODIFY branch and the default add branch pass the URL through
            // loadWebViewUrl, so a subclass override affects just these two cases.
            url = loadWebViewUrl(url + "&tenantcode=" + tenantCode)
        } else {
            // Any page type other than VIEW, MENU, HISTORY and MODIFY opens the add path, and the
            // type's value is sent as fromPage.
            url = litheform + "/litheform_web/#/?code=" + pageCode + "&platform=mobile" +
                "&path=/lithe-form/add"
            url += "&fromPage=$pageTypeValue"
            url += "&token=$token"
            url = "$url&refreshtoken=" + TokenStore.refreshToken
            url = "$url&tokenexpires=" + TokenStore.tokenExpires
            url = loadWebViewUrl(url + "&tenantcode=" + tenantCode)
        }
        // Added after the loadWebViewUrl step, so an override cannot remove the debug flag.
        if (Tracing.isOn()) {
            url += "&debug=1"
        }

        // 访问 URL
        webView.loadUrl(url)
    }


    /**
     * Registers for download events and starts X5 set-up only in one case: the WebView is not on
     * X5 and no restart is pending. When X5 is already in use, or a downloaded kernel is waiting
     * for a restart, the method returns early and the progress view receives no events.
     */
    private fun checkX5Status() {
        if (webView.isUseX5()) {
            // 已切换到 X5 内核
            if (!webView.isNeedRebootApp()) {
                // 已加载 X5 内核可以直接使用
                return
            } else {
                // 使用 X5 内核，但是非最新内核必需重启才能使用最新内核
                return
            }
        } else {
            // 未切换到 X5 内核
            if (webView.isNeedRebootApp()) {
                // 内核下载以后必需重启才能切换到 X5 内核
                return
            } else {
                // 未开始下载
            }
        }
        X5Manager.addListener(this)
        X5Manager.webViewInitialIfNeed(webView)
    }

    private fun showRestartDialog() {
        // Any earlier dialog is dismissed first, so at most one restart dialog is shown at a time.
        tipDialog?.dismiss()
        tipDialog = MaterialDialog.Builder(this)
                .customView(R.layout.dialog_light_form_restart, false)
                .cancelable(false)
                .build()
        tipDialog?.show()

        tipDialog?.findViewById(R.id.light_form_dialog_restart_button)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                tipDialog?.dismiss()
                // Ends the whole process with status 0; the new kernel is only used after the app
                // is started again.
                exitProcess(0)
            }
        })
        tipDialog?.findViewById(R.id.light_form_dialog_cancel_button)?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                tipDialog?.dismiss()
            }
        })
    }

    override fun onDownloadProgress(progress: Int) {
        progressView.style = ProgressStyle.PROGRESS
        progressView.progress = progress
    }

    /**
     * A successful download changes nothing here; the SUCCESS style waits for onInstallFinish.
     */
    override fun onDownloadFinish(success: Boolean) {
        if (!success) {
            progressView.style = ProgressStyle.FAILURE
        }
    }

    override fun onInstallFinish(success: Boolean) {
        progressView.style = if (success) ProgressStyle.SUCCESS else ProgressStyle.FAILURE
    }

    /**
     * Identity hook for subclasses to change the final URL of MODIFY and add pages before the
     * tenantcode value is used; debug=1 may still be appended afterwards.
     */
    open fun loadWebViewUrl(originUrl: String): String {
        return originUrl
    }

    private fun initBridge() {
        WebViewDebugSwitch.apply(this)
        // The bridge reaches the WebView only through this delegate: it runs scripts with
        // evaluateJavascript and does not wait for results, and it adds and removes named
        // JavaScript interfaces.
        this.bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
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

        // Sets the title from the string form of the argument without translating it, and stores
        // it so getNavigatorTitle returns the new value; a null argument changes nothing and sends
        // no probe.
        bridge?.register("setNavigatorTitle", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                if (jsParams != null) {
                    val title: String = jsParams.toString()
                    this@LightFormActivity.title = title
                    navigationBar.setTitle(title)
                    sendProbe(
                        CustomProbe(
                            "lightForm",
                            mutableMapOf(
                                "groupid" to groupId,
                                "funcname" to "setNavigatorTitle",
                                "params" to mapOf<String, Any>(
                                    "params" to jsParams,
                                    "title" to title
                                )
                            )
                        )
                    )
                }
            }
        });

        bridge?.register("setNavigatorRightButton", object : JSHandler {
            override fun onCalled(jsParams: Any?, completeHandler: CallBack?) {
                // Skipped for visit-work screens, which keep the right menu set up in onCreate.
                if (isShowSkipBtn && isVisitWork) {
                    return
                }
                // Missing or non-string buttonText and iconName become empty strings; the icon is
                // fetched in white at size 30 and drawn to the left of the text.
                var tPrams = jsParams as? Map<*, *>
                var buttonText: String = tPrams?.get("buttonText") as? String ?: ""
                var iconName: String = tPrams?.get("iconName") as? String ?: ""
                var textV =
                    TextView(this@LightFormActivity)
                val drawable = BitmapDrawable(
                    resources,
                    IconDataManager.getIcon(this@LightFormActivity, iconName, Color.WHITE, 30)
                )
                drawable.setBounds(
                    0,
                    0,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight
                )

                textV.setCompoundDrawables(drawable, null, null, null)
                textV.text = translate(buttonText)
                textV.setTextColor(Color.WHITE)
                textV.textSize = 16f
                textV.textAlignment = View.TEXT_ALIGNMENT_CENTER
                textV.gravity = Gravity.CENTER
                // A tap goes back to the page through its controlNativeRightButtonAction handler,
                // not to navBarRightMenuClick.
                textV.setOnClickListener {
                    bridge?.callJSHandler("controlNativeRightButtonAction")
                }
                this@LightFormActivity.navigationBar.setRightMenuView(textV)
            }
        });

        // The argument is ignored; one call is enough to route all later back actions to the page.
        bridge?.register("setNavigatorReturnButton", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                controlReturnByJs = true
            }
        })

        bridge?.register("closePage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                finish()
            }
        })

        // Expects a JSON string with pageCode and optional title. A non-string argument or invalid
        // JSON leaves the map null, and then nothing opens. For example, {"pageCode":"B2"} opens a
        // new LightFormActivity with code B2 and the translated default title; because no
        // PAGE_TYPE is passed, the new screen uses Editing.
        bridge?.register("linkToNextPage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                var jsParamsAsMap: Map<String, Any>? = null;
                tryCatch {
                    if (jsParams is String) {
                        val gsonType: Type = HashMap::class.java
                        jsParamsAsMap = Gson().fromJson(jsParams, gsonType);
                    }
                }
                val pageCode = jsParamsAsMap?.get("pageCode") as? String
                if (pageCode == null) {
                    return
                }
                val title: String = jsParamsAsMap?.get("title") as? String ?: translate("标题")

                var params = jsParamsAsMap?.get("params") as? Map<*, *>

                val intent = Intent(this@LightFormActivity, LightFormActivity::class.java).apply {
                    putExtra("PAGE_CODE", pageCode)
                    putExtra("TITLE", title)
                }
                startActivity(intent)
            }
        });


        // Gives the page the current token, refresh token and expiry; if no callback is supplied,
        // no data is returned.
        bridge?.register("fetchPageData", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete?.onComplete(
                    mapOf(
                        "token" to TokenStore.token, "refreshtoken" to TokenStore.refreshToken,
                        "tokenexpires" to TokenStore.tokenExpires
                    )
                )
            }
        });
        // Expects a JSON string with a string name; when the name is missing or is not a string,
        // the handler returns without doing anything.
        bridge?.register("operation", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                println("jsParams:" + jsParams)

                var jsParamsAsMap: Map<String, Any>? = null;
                tryCatch {
                    if (jsParams is String) {
                        val gsonType: Type = HashMap::class.java
                        jsParamsAsMap = Gson().fromJson(jsParams, gsonType);
                    }
                }

                val name = jsParamsAsMap?.get("name") as? String ?: return
                var params = jsParamsAsMap?.get("params") as? Map<*, *>

                when (name) {
                    "complete" -> {
                        finishCompletion(jsParamsAsMap) {
                            finish()
                        }
                    }
                    else -> {}
                }
            }
        });

        functions.apply {
            add(LocationRegister(this@LightFormActivity))
            add(PhotoRegister(this@LightFormActivity))
        }
    }

}
