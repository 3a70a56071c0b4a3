/*
 * Hosts an agent H5 page in a com.tencent.smtt WebView. The page loads either from a remote debug
 * URL or from a local entry file, with context values appended as hash query parameters. Native
 * APIs reach the page through a JavaScript bridge, and requests can be answered from a per-user
 * local resource folder. The injection script is composed once from two assets and shared by all
 * instances. It is written into the local entry file by ensureLocalInjection, or evaluated on
 * every page start and finish in debug mode. release tears everything down once, in a fixed order.
 */
package com.ixrenix.quarora.apaas.agent

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.register.FunctionRegister
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.register.LocationRegister
import com.ixrenix.apaas.widget.register.PhotoRegister
import com.ixrenix.apaas.widget.smarthost.XtJsH5Host
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import java.io.File

/**
 * 壳内置 H5 智能体宿主 WebView
 */
class SmartAgentWebView(context: Context) :
    WebView(context), FunctionRegisterProtocol {

    companion object {
        /**
         * Shared by every instance and filled on first use, even if an asset read failed and
         * yielded "", so a failed read is not retried while the process lives.
         */
        private var cachedInjection: String? = null
        private const val TAG = "SmartAgentWebView"
        /**
         * Navigation checks compare hosts against this value after removing the scheme, that is
         * "smartagent.local".
         */
        private const val LOCAL_HOST = "https://smartagent.local"

        /**
         * Returns the cached script when present; otherwise reads both assets and composes them
         * with the prototype option.
         */
        private fun quaroraInjectScript(context: Context): String {
            cachedInjection?.let { return it }
            // 读取 assets 文本，失败时记录日志并返回空串
            val readAsset: (String) -> String = { name ->
                runCatching {
                    // The stream is closed by use and the bytes are decoded as UTF-8.
                    context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
                }.onFailure { Log.e(TAG, "读取 $name 失败", it) }.getOrDefault("")
            }
            val ultraJs = readAsset("UltraXTweb.js")
            val smartJs = readAsset("smart.js")
            val merged =
                SmartAgentScripts.composeInjection(
                    ultraJs = ultraJs,
                    smartJs = smartJs,
                    withPrototype = true,
                )
            cachedInjection = merged
            return merged
        }

        /**
         * 入口页若缺少注入脚本则就地写入。
         *
         * @return 注入成功与否。
         */
        fun ensureLocalInjection(context: Context, indexFile: File): Boolean {
            // A missing path or a directory returns false without touching anything.
            if (!indexFile.isFile) return false
            return runCatching {
                val html = indexFile.readText()
                // The file is rewritten only when the returned text differs, so an
                // already-injected page stays as it is; any read or write exception gives false.
                val injected = SmartAgentScripts.ensureInjected(html, quaroraInjectScript(context))
                if (injected != html) indexFile.writeText(injected)
                true
            }.getOrDefault(false)
        }
    }

    /**
     * Created in setupBridge and set back to null by release.
     */
    private var bridge: JavaScriptBridge? = null
    private var speechBridge: SmartAgentSpeechBridge? = null
    /**
     * Holds the registers added in mountUltraRegisters; only release empties it.
     */
    private val functions: MutableList<FunctionRegister> = mutableListOf()
    private var chromeClient: SmartAgentWebChromeClient? = null

    /** 远程调试地址，非空时走调试地址加载 */
    var debugLoadUrl: String? = null

    /** 前端 H5 closeWindow 触发的关闭回调 */
    var onCloseRequest: (() -> Unit)? = null

    /**
     * The bridge is set up last, after both clients are attached.
     */
    init {
        WebViewDebugSwitch.apply(context)
        setupSettings()
        setupWebViewClient()
        setupWebChromeClient()
        setupBridge()
    }

    private fun setupSettings() {
        settings.run {
            // JS 桥依赖 JS，必须开启
            javaScriptEnabled = true
            domStorageEnabled = true
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            cacheMode = -1
            allowFileAccess = true
            allowContentAccess = false
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = true
        }
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")
    }

    private fun setupWebViewClient() {
        // The root is resolved once here, so it is bound to the user ID current at construction
        // time.
        val interceptor = LocalResourceInterceptor(resFilesRoot())
        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?, request: WebResourceRequest?,
            ): WebResourceResponse? {
                // A non-null response from the interceptor is served as-is; otherwise default
                // loading applies.
                interceptor.intercept(request?.url?.toString())?.let { return it }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?, url: String?,
            ): Boolean {
                val scheme = url ?: return true
                val host = runCatching { Uri.parse(scheme).host }.getOrNull()
                // 白名单：本地页 + 调试地址域名
                return !(
                    host != null && (
                        host.equals(LOCAL_HOST.removePrefix("https://"), ignoreCase = true) ||
                            debugLoadUrl?.let { runCatching { Uri.parse(it).host }.getOrNull() }
                                ?.equals(host, ignoreCase = true) == true
                        )
                    )
            }

            // Only in debug mode is the script evaluated, here and again on finish; local pages
            // are expected to carry it in their file.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // 远程调试模式下注入脚本
                if (!debugLoadUrl.isNullOrEmpty()) injectXtJs()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 远程调试模式下页面加载完成后再次注入
                if (!debugLoadUrl.isNullOrEmpty()) injectXtJs()
            }
        }
    }

    private fun setupWebChromeClient() {
        val client = SmartAgentWebChromeClient(context)
        webChromeClient = client
        chromeClient = client
    }

    private fun setupBridge() {
        // bridge must be assigned before registerAgentApis, whose bridge?. calls would otherwise
        // register nothing.
        val hostBridge = XtJsH5Host.newBridge(this)
        bridge = hostBridge
        registerAgentApis()
        mountUltraRegisters()
        // The provider unwraps the context on each call, so it yields null when no Activity is in
        // the chain.
        speechBridge =
            SmartAgentSpeechBridge(
                bridge = hostBridge,
                appContext = context.applicationContext,
                activityProvider = { unwrapActivity(context) },
            ).also { it.register() }
    }

    /** 挂载 Ultra 功能注册器（定位、相册、智能体 API） */
    private fun mountUltraRegisters() {
        functions.add(LocationRegister(this))
        functions.add(PhotoRegister(this))
        functions.add(SmartAgentUltraApiRegister(this))
    }

    /**
     * 注册 H5 调用的智能体 API。
     */
    private fun registerAgentApis() {
        // post defers the close callback to the UI thread. It reads onCloseRequest when it runs,
        // so after release it does nothing.
        bridge?.register("closeWindow") { _, _ ->
            post { onCloseRequest?.invoke() }
        }
        bridge?.register("getInitConfig") { _, callback ->
            callback?.onComplete(
                mapOf(
                    "onshow" to false,
                    "canchat" to true,
                    "enableretry" to true,
                    "title" to "",
                ),
            )
        }
        // Version parts are joined with no separator, e.g. 1, 2, 3 become "123". Add-on entries
        // are merged last and overwrite same-named keys.
        bridge?.register("getDeviceInfo") { _, callback ->
            val info = mutableMapOf<String, Any?>(
                "systemVersion" to DeviceUtil.getSysVersion(),
                "deviceInfo" to DeviceUtil.getDeviceInfo(),
                "softVersion" to DeviceUtil.getClientVersion().joinToString(""),
                "token" to TokenStore.token,
                "refreshToken" to TokenStore.refreshToken,
                "tokenExpires" to TokenStore.tokenExpires,
            ).also { it.putAll(XtJsH5Host.deviceAddOns()) }
            callback?.onComplete(info)
        }
        bridge?.register("getNetworkStatus") { _, callback ->
            callback?.onComplete(XtJsH5Host.networkStatusMap(context))
        }
        // executeTrigger/registerTransferData：直接回调 null
        bridge?.register("executeTrigger") { _, callback ->
            callback?.onComplete(null)
        }
        bridge?.register("registerTransferData") { _, callback ->
            callback?.onComplete(null)
        }
    }

    /**
     * An empty composed script is skipped rather than evaluated.
     */
    internal fun injectXtJs() {
        val script = quaroraInjectScript(context)
        if (script.isNotEmpty()) evaluateJavascript(script, null)
    }

    /**
     * Resolves to <files dir>/<user unique ID>/resFiles.
     */
    private fun resFilesRoot(): File = File(
        appFilesDirPath(),
        "${UserInfo.getUserUniqueID()}/resFiles",
    )

    // region FunctionRegisterProtocol

    override fun getBridge(): JavaScriptBridge? = bridge

    /**
     * Throws when the context chain holds no Activity.
     */
    override fun getActivity(): Activity {
        return unwrapActivity(context)
            ?: throw IllegalStateException("SmartAgentWebView \u5bbf\u4e3b\u5fc5\u987b\u662f Activity")
    }

    override fun getNavigatorTitle(): String = ""

    // endregion

    private fun unwrapActivity(ctx: Context): Activity? {
        // Follows baseContext until an Activity is found or the context is not a wrapper.
        var cur: Context? = ctx
        while (cur is ContextWrapper) {
            if (cur is Activity) return cur
            cur = cur.baseContext
        }
        return null
    }

    /** 加载智能体 H5（调试地址优先，否则本地入口） */
    fun loadAgentH5(
        debugUrl: String?,
        localEntryPath: String,
        h5Context: SmartAgentConfig.H5Context,
    ) {
        // Set before loadUrl so the client callbacks and the host check see it. An empty string
        // loads the local file and disables debug injection.
        debugLoadUrl = debugUrl
        // query 参数经 #/? 追加到 hash
        val finalUrl = buildString {
            if (!debugUrl.isNullOrEmpty()) {
                append(debugUrl)
            } else {
                append("file://$localEntryPath")
            }
            val params = h5Context.toQueryParams()
                .joinToString("&") { (key, value) -> "$key=${Uri.encode(value)}" }
            if (params.isNotEmpty()) {
                append("#/?").append(params)
            }
        }
        loadUrl(finalUrl)
    }

    /**
     * Guards release so its teardown runs at most once.
     */
    private var released = false

    /** 释放宿主 WebView 及其依赖的资源（桥、功能注册器、语音桥） */
    fun release() {
        if (released) return
        released = true

        // Cleared first so a pending closeWindow post finds no callback.
        onCloseRequest = null
        chromeClient?.release()
        chromeClient = null

        // 清理 Ultra 注册器
        functions.clear()
        // The speech bridge is told of the release before the JS bridge it registered on is
        // cleaned.
        speechBridge?.onHostRelease()
        speechBridge = null

        // 清理 JS 桥
        bridge?.clean()
        bridge = null

        // 释放 WebView
        XtJsH5Host.releaseSafely(this)
    }
}
