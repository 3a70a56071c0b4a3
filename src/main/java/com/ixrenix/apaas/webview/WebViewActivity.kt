/*
 * Shows one web page in a full-screen WebView under the navigation bar, taking the URL and the
 * title from the "params" bundle of the launching intent. onCreate reads the intent, builds the
 * WebView and optionally clears its cache and history. It wires the left navigation button to step
 * back through web history, then configures settings and clients in initView. The URL is loaded in
 * onStart, and only while the WebView has no URL yet. The web client extends XtLogWebViewClient so
 * page events also go out as probes; SSL errors are cancelled, load errors are shown as toasts,
 * and geolocation requests are put to the user in a dialog.
 */
package com.ixrenix.apaas.webview

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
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
import com.ixrenix.apaas.widget.activity.NavigationActivity

class WebViewActivity : NavigationActivity() {
    /**
     * Stays empty when there is no "params" bundle, but becomes null if the bundle lacks "title".
     * The `!!` in onCreate then throws, so a bundle must carry a title.
     */
    private var mTitle: String? = ""
    /**
     * URL handed to loadUrl in onStart.
     */
    private var mValue: String? = ""
    private var mLoadMode = -1
    /**
     * True only when the bundle's "cleanCache" string is exactly "1".
     */
    private var cleanCache: Boolean = false
    private lateinit var mWebView: WebView
    var meta: String = "<meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        // getFixedContext returns its argument unchanged, so the WebView is built on the activity
        // context.
        mWebView = WebView(getFixedContext(this))
        // Runs before setContentView and before the first load in onStart, so the first page is
        // fetched without cached files or a back stack.
        if (cleanCache) {
            mWebView.clearCache(true)
            mWebView.clearHistory()
        }
        setContentView(mWebView)
        setTitle(mTitle)
        navigationBar.visibility = View.VISIBLE
        navigationBar.setTitle(mTitle!!)
        navigationBar.setLeftButton(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Walks back through page history first and leaves the activity only when there is
                // nothing left to go back to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    onBackPressed()
                }
            }
        })
        initView()
    }

    /**
     * Without a "params" bundle, all three fields keep their defaults: empty title, empty URL and
     * no cache clearing.
     */
    private fun getIntentData() {
        val it = intent
        val bundle = it.getBundleExtra("params")
        if (bundle != null) {
            mValue = bundle.getString("value")
            mTitle = bundle.getString("title")
            if (bundle.getString("cleanCache") != null && bundle.getString("cleanCache") == "1") {
                cleanCache = true;
            }
        }
    }

    private fun getFixedContext(context: Context): Context {
        return context
    }

    private fun initView() {
        var mWebViewSetting: WebSettings = mWebView.settings;
        // File URLs may not read other files or origins, while allowFileAccess below still lets
        // the view open file URLs.
        mWebViewSetting.allowUniversalAccessFromFileURLs = false
        mWebViewSetting.allowFileAccessFromFileURLs = false
        mWebViewSetting.javaScriptEnabled = true
        mWebViewSetting.builtInZoomControls = true
        mWebViewSetting.displayZoomControls = false
        mWebViewSetting.setSupportZoom(true)
        mWebViewSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mWebViewSetting.loadWithOverviewMode = true
        mWebViewSetting.useWideViewPort = true
        mWebViewSetting.defaultTextEncodingName = "utf-8"
        mWebViewSetting.loadsImagesAutomatically = true
        mWebViewSetting.domStorageEnabled = true
        mWebViewSetting.databaseEnabled = true
        mWebViewSetting.setAppCacheEnabled(true)
        // App cache files go to the activity's cache directory.
        mWebViewSetting.setAppCachePath(cacheDir.absolutePath)
        mWebViewSetting.allowFileAccess = true
        mWebViewSetting.pluginState = WebSettings.PluginState.ON
        // Empty group, trace and URL values mean every probe from this client carries empty
        // identifier fields.
        mWebView.webViewClient = object :
            XtLogWebViewClient("", "", "") {
            override fun getWebClientName(): String {
                return "MyWebView"
            }

            // super is called only for its logging probe; returning false lets the WebView load
            // every navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                super.shouldOverrideUrlLoading(view, url)
                return false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
                // Cancelling after super has logged the error means a page with a certificate
                // error is not loaded.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Toast.makeText(this@WebViewActivity, description, Toast.LENGTH_SHORT).show()
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedIcon(view: WebView, icon: Bitmap) {
                super.onReceivedIcon(view, icon)
            }

            override fun onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt()
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissionsCallback
            ) {
                // The callback gets exactly one answer, from OK, Cancel or dismissal. retain=false
                // means the choice is not remembered for later requests.
                AlertDialog.Builder(this@WebViewActivity)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                    .setOnCancelListener { callback.invoke(origin, false, false) }
                    .show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // The URL stays null until the first load, so a later onStart after the activity was
        // stopped does not reload the page.
        if (mWebView.url == null) {
            mWebView.loadUrl(mValue)
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView.destroy()
    }

}
