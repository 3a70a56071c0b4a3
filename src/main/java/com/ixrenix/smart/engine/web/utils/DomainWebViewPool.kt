/*
 * Keeps at most one spare WebView and hands it out with its context switched to the caller's. When
 * the stack is empty, it builds a fresh WebView instead. The spare is built during an idle pass of
 * the current thread's message queue and is wrapped in a MutableContextWrapper over the
 * application. Its settings are therefore deferred until acquisition supplies the real context.
 * init must have stored the application before that idle handler runs. A separate in-memory map
 * holds script text by file name.
 */
package com.ixrenix.smart.engine.web.utils

import android.app.Application
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import java.util.Stack

object DomainWebViewPool {

    private lateinit var application: Application


    fun init(application: Application) {
        this.application = application
        prepareWebView()
    }

    fun prepareWebView() {
        //WebView 预缓存
        if (webViewCacheStack.size < CACHED_WEB_VIEW_MAX_NUM) {
            // Returning false removes the handler after a single run. The size is checked again
            // because an earlier queued handler may already have filled the stack.
            Looper.myQueue().addIdleHandler {
                if (webViewCacheStack.size < CACHED_WEB_VIEW_MAX_NUM) {
                    webViewCacheStack.push(createWebView(MutableContextWrapper(application)))
                }
                false
            }
        }
    }

    /**
     * The popped view is not replaced here, so the stack stays empty until prepareWebView is
     * called again and its idle handler runs.
     */
    fun acquireWebViewInternal(context: Context): WebView {
        if (webViewCacheStack.isEmpty()) {
            return createWebView(context)
        }
        val webView = webViewCacheStack.pop()
        // This cast holds because only prepareWebView pushes onto the stack, and it always builds
        // with a MutableContextWrapper.
        val mutableContextWrapper = webView.context as MutableContextWrapper
        mutableContextWrapper.baseContext = context
        initSetting(context, webView)
        return webView
    }

    private fun createWebView(context: Context): WebView {
        val webView = WebView(context)
        // Pooled views skip settings here because acquireWebViewInternal applies them with the
        // real context. Views created directly for a caller are configured immediately.
        if (webView.context !is MutableContextWrapper) {
            initSetting(context, webView)
        }
        return webView
    }

    private val webViewCacheStack = Stack<WebView>()
    /**
     * With a limit of 1, a second acquire before the idle refill gets a newly built, immediately
     * configured WebView.
     */
    private const val CACHED_WEB_VIEW_MAX_NUM = 1

    private val jsBridgeCache = mutableMapOf<String, String>()

    private fun initSetting(context: Context, webView: WebView) {

        val webSetting = webView.settings
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT//使用默认
        webSetting.javaScriptEnabled = true
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.setSupportZoom(true)
        WebViewDebugSwitch.apply(context)
        webSetting.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN//支持内容适应屏幕
        webSetting.loadWithOverviewMode = true
        webSetting.useWideViewPort = true
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.loadsImagesAutomatically = true
        webSetting.domStorageEnabled = true
        webSetting.databaseEnabled=true
        webSetting.setAppCacheEnabled(true)
        webSetting.setAppCachePath(context.cacheDir.absolutePath)
        webSetting.allowFileAccess = true
        webSetting.pluginState = WebSettings.PluginState.ON

        // Removes these three interface names from what page scripts can call.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        //设置https模式允许http资源加载(兼容)
        webSetting.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSetting.blockNetworkImage = false
    }

    fun saveLocatJs(fileName: String, fileContent: String) {
        jsBridgeCache[fileName] = fileContent
    }

    /**
     * Returns null when nothing was saved under fileName. Saving the same name again replaces the
     * stored text.
     */
    fun getLocatJs(fileName: String): String? {
        if (jsBridgeCache.containsKey(fileName)) {
            return jsBridgeCache[fileName]
        }
        return null
    }


}
