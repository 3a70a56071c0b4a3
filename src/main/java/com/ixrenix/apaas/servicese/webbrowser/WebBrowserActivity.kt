/*
 * Full-screen WebView activity that loads the URL from the index extra and shows the title extra
 * until the page's document.title replaces it. A WebAuthLogin JavaScript interface is exposed to
 * pages. Its callback hands out the activity only while the current page has the opened URL's
 * scheme and authority and the activity is neither finishing nor destroyed. onPageStarted
 * recomputes that origin flag for each navigation, and onPageFinished injects JSBridge.js from
 * assets and reads the title.
 */
package com.ixrenix.apaas.servicese.webbrowser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.JSBridge
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin
import com.ixrenix.apaas.widget.activity.NavigationActivity
import java.nio.charset.StandardCharsets

class WebBrowserActivity : NavigationActivity() {

    lateinit var webView: WebView

    // Whether the page shown is of the opened page's origin (scheme and host): only it gets the bridge.
    @Volatile
    private var onOpenedOrigin = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mLayout = LinearLayout(this)

        // getFixedContext returns the activity unchanged; also stores the new view in webView
        // before it is added.
        mLayout.addView(WebView(getFixedContext(this)).also { webView = it },
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(mLayout)

        initView()
    }

    private fun initView() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true     //可缩放
        webSettings.displayZoomControls = false    //不显示缩放按钮
        webSettings.setSupportZoom(true)           //支持缩放
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true    //缩放至屏幕的大小
        webSettings.useWideViewPort = true         //自适应
        webSettings.defaultTextEncodingName = "utf-8" //默认编码
        webSettings.loadsImagesAutomatically = true  //支持自动加载图片
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        // Remote debugging is on for debuggable builds or when Tracing is on.
        WebView.setWebContentsDebuggingEnabled(((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) ||
                Tracing.isOn())

        // Registered for every page; access is limited through JSBridgeCallbackImp.activity
        // instead.
        webView.addJavascriptInterface(WebAuthLogin(JSBridgeCallbackImp()), "WebAuthLoginImp")
        webView.webChromeClient = WebChromeClientImp()
        webView.webViewClient = WebViewClientImp()
        navigationBar.setTitle(intent.getStringExtra(InitKey.title) ?: "")
        // A missing index extra loads an empty URL.
        webView.loadUrl(intent.getStringExtra(InitKey.index) ?: "")
    }

    var jsbridgeContent: String?=null

    /**
     * Sizes the buffer with available(), does one read and decodes it as UTF-8; on any exception
     * it returns "", so an empty script is injected.
     */
    private fun loadJSBridge() : String {
        try {
            val stream = assets.open("JSBridge.js")
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            return String(buffer, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    inner class JSBridgeCallbackImp : JSBridge.Callback {

        override val activity: Activity?
            get() = if (onOpenedOrigin && !this@WebBrowserActivity.isDestroyed && !this@WebBrowserActivity.isFinishing) {
                this@WebBrowserActivity
            } else null

        override fun evaluateJSCallback(js: String) {
            // The evaluation result is discarded.
            webView.evaluateJavascript("javascript: $js") {}
        }
    }

    inner class WebViewClientImp : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val opened = Uri.parse(intent.getStringExtra(InitKey.index) ?: "")
            val page = Uri.parse(url ?: "")
            onOpenedOrigin = page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if(jsbridgeContent.isNullOrEmpty()) {
                jsbridgeContent = "javascript: ${loadJSBridge()}"
            }
            webView.evaluateJavascript("javascript: ${loadJSBridge()}") {}
            // The result arrives JSON-encoded, so the surrounding quotes are cut off: "\"Home\""
            // becomes Home, and an empty title "\"\"" becomes an empty string.
            webView.evaluateJavascript("javascript: document.title") {
                if (!it.isNullOrEmpty()) {
                    val stringBuffer = StringBuilder(it)
                    navigationBar.setTitle(stringBuffer.substring(1, it.length - 1))
                }
            }
        }
    }

    /**
     * Adds no overrides, so the default WebChromeClient behaviour applies.
     */
    inner class WebChromeClientImp : WebChromeClient() {

    }

    private fun getFixedContext(context: Context): Context {
        return context
    }
}
