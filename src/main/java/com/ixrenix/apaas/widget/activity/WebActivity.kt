/*
 * Shows one web page in an smtt WebView that fills the screen, with the page title in the
 * navigation bar. onCreate first reads the URL, title and cache flag from the "params" bundle,
 * then builds the WebView and optionally clears its cache, then configures it in initView. onStart
 * loads the URL only while nothing has been loaded yet. The navigation bar's left button steps
 * back through the page history, and leaves the activity only once there is no earlier page.
 */
package com.ixrenix.apaas.widget.activity

import android.content.Context
import android.graphics.Bitmap
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * @ClassName WebActivity
 * @Description 打开WebView页面
 */
class WebActivity : NavigationActivity() {

    /**
     * Becomes true only when the "cleanCache" param is exactly "1"; onCreate then clears the cache
     * and history of the new WebView before anything loads.
     */
    private var cleanCache = false //是否删除缓存
    private var mWebView:WebView?=null
    private var mTitle : String? = ""
    /**
     * The URL that onStart loads; it stays "" when there is no params bundle, and is null when the
     * bundle lacks "value".
     */
    private var mValue : String? = ""
    private var mLoadMode = -1
    var meta="<meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the WebView is built, because cleanCache and mTitle, used just
        // below, are set here.
        getIntentData()
        mWebView= WebView(getFixedContext(this@WebActivity))
        if (cleanCache){
            mWebView!!.clearCache(true)
            mWebView!!.clearHistory()
        }
        setContentView(mWebView)
        setTitle(mTitle)
        navigationBar.visibility = View.VISIBLE
        // A null title is shown as an empty string.
        navigationBar.setTitle(mTitle ?: "")
        navigationBar.setLeftButton(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // For example, after following two links, two taps go back to the first page and a
                // third tap closes the activity.
                if (mWebView!!.canGoBack()) { // 表示按返回键 时的操作
                    mWebView!!.goBack() // 后退
                } else {
                    onBackPressed()
                }
            }
        })
        // initView dereferences mWebView, so it must follow the assignment above.
        initView()
    }

    private fun getIntentData() {
        val params = intent.getBundleExtra("params")
        if (params != null) {
            mValue = params.getString("value")
            mTitle = params.getString("title")
            if (params.getString("cleanCache")!=null){
                // Any other value, such as "0" or "true", leaves cleanCache false.
                if (params.getString("cleanCache")=="1"){
                    cleanCache=true
                }
            }
        }
    }

    /**初始化webView*/
    private fun initView() {
        val settings = mWebView!!.settings
        // These two flags stop pages loaded from file URLs reaching other origins, while the
        // general file access set below stays on.
        settings.allowUniversalAccessFromFileURLs = false
        settings.setAllowFileAccessFromFileURLs(false)
        settings.javaScriptEnabled = true  //允许使用js
        settings.builtInZoomControls = true //设置内置的缩放控件
        settings.displayZoomControls = false //隐藏原生的缩放控件
        settings.setSupportZoom(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //支持内容重新布局
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.defaultTextEncodingName = "utf-8" //设置编码格式
        settings.loadsImagesAutomatically = true  //支持自动加载图片
        settings.domStorageEnabled = true // 开启DOM storage API 功能
        settings.databaseEnabled = true   //开启database storage API功能
        settings.setAppCacheEnabled(true) //开启Application Cache功能
        settings.setAppCachePath(cacheDir.absolutePath)
        settings.setAllowFileAccess(true) //设置可以访问文件
        settings.pluginState= WebSettings.PluginState.ON

        if (mWebView != null) {
            mWebView!!.webViewClient = object : WebViewClient() {

                // Returning false lets the WebView load every navigated URL itself, inside this
                // page.
                override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
                    super.shouldOverrideUrlLoading(webView, s)
                    return false
                }

                override fun onReceivedSslError(
                    webView: WebView?,
                    sslErrorHandler: SslErrorHandler?,
                    sslError: SslError?
                ) {
                    // The handler is then cancelled, so a page with a failed certificate is never
                    // shown, and the user gets no prompt.
                    super.onReceivedSslError(webView, sslErrorHandler, sslError)
                    // 证书校验失败时不继续加载
                    sslErrorHandler?.cancel()
                }

                override fun onReceivedError(webView: WebView?, p1: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(webView, p1, description, failingUrl)
                    // The error description is shown as a short toast and nothing else is done.
                    Toast.makeText(this@WebActivity, description, Toast.LENGTH_SHORT).show()
                    //处理Web页面加载失败时需要进行的操作
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                }

            }
        }

        if (mWebView != null) {
            mWebView!!.webChromeClient = object : WebChromeClient() {
                override fun onReceivedIcon(webView: WebView, bitmap: Bitmap) {
                    super.onReceivedIcon(webView, bitmap)
                }

                override fun onGeolocationPermissionsHidePrompt() {
                    super.onGeolocationPermissionsHidePrompt()
                }

                override fun onGeolocationPermissionsShowPrompt(
                    origin: String,
                    callback: GeolocationPermissionsCallback
                ) {
                    // 设置地理定位权限
                    AlertDialog.Builder(this@WebActivity)
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                        .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                        .setOnCancelListener { callback.invoke(origin, false, false) }
                        .show()
                    super.onGeolocationPermissionsShowPrompt(origin, callback)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after the activity returns from the background; the url check keeps
        // the current page instead of reloading mValue.
        if (mWebView!!.url == null) mWebView!!.loadUrl(mValue)
    }

    override fun onResume() {
        super.onResume()
        mWebView!!.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the WebView when the activity is destroyed; every !! call here assumes
        // onCreate created it.
        mWebView!!.destroy()
    }



    /**
     * Returns the given context unchanged; the WebView is built with it.
     */
    private fun getFixedContext(context: Context): Context {
        return context
    }



}
