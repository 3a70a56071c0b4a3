/*
 * Configures a WebView client for product-form pages that reports navigation and load timing
 * through FlyEye probes and handles phone-dialer and payment-app links itself. Every probe carries
 * the groupid and the URL given to the constructor, not the URL currently loading. At page start
 * and again at page finish it evaluates the same seven bundled scripts and then calls
 * aPaaS.initWebLog(). loadXtJSBridge reads each script from the app assets once and then serves it
 * from the DomainWebViewPool cache. An optional delegate is told when a page finishes loading.
 */
package com.ixrenix.smart.engine.web

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.webview.XtLogWebViewClient
import com.ixrenix.smart.engine.web.utils.DomainProbe
import com.ixrenix.smart.engine.web.utils.DomainWebViewPool

import java.io.InputStream

class SProductFormClient(
    private val context: Context, private val parentGroupId: String, private val groupid: String,
    url: String) : XtLogWebViewClient(parentGroupId, groupid, url) {

    /**
     * Set once in init from the constructor url. Later redirects or link jumps never change it.
     */
    private val realURL: String
    /**
     * Callbacks for an owner of this client. In this class only onPageFinished is ever invoked.
     */
    public interface UltraWebViewClientDelegate {
        fun reload(failingUrl: String?)
        fun onPageFinished(view: WebView?, url: String?)
        fun getH5StrackSize(size: Int)
    }

    public override fun getWebClientName(): String {
        return "SpuWeb"
    }

    public var delegate : UltraWebViewClientDelegate? = null
    init {
        realURL = url
    }

    /**
     * Each navigation first sends a "webjumpto" probe, even when it is later handled natively. A
     * "tel:..." URL opens the dialer. A URL starting with "alipay" opens an external app. Both
     * cases return true, so the WebView does not load them. Any other URL, including null, returns
     * false and loads normally.
     */
    public override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        super.shouldOverrideUrlLoading(view, url)
        FlyEye.sendProbeAsync { DomainProbe("webjumpto",groupid,realURL,mutableMapOf()) }
        if (url != null && url.startsWith("tel:")) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url)
            context.startActivity(intent)
            return true
        } else {
            // startActivity throws when no installed app can handle the URI. The catch turns that
            // into an alert asking the user to install the payment client.
            if (url != null && (url.startsWith("alipays:") || url.startsWith("alipay"))) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    AlertDialog.Builder(context).setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("确定", null as DialogInterface.OnClickListener?).show()
                }
                // Returns true even when no app was found, so the WebView never tries to load the
                // scheme itself.
                return true
            } else {
                return false
            }
        }
    }

    public override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        super.onReceivedSslError(view, handler, error)
        // Pages with an invalid certificate are not loaded
        handler?.cancel()
    }

    public override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
    }

    public override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    private fun isOfflineError(errorCode: Int): Boolean {
        return errorCode == -6 || errorCode == -2 || errorCode == -8
    }

    /**
     * Scripts are issued in a fixed order and initWebLog runs last, after the scripts before it
     * have been evaluated. A script that fails to load is sent as "javascript: " with an empty
     * body.
     */
    public override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "common.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "native.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "aPaaS.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "module.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "flylog.umd.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "syncScript.js")}"){}
        view?.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "xt-response-hook.js")}"){}
        view?.evaluateJavascript("javascript: aPaaS.initWebLog()"){}
    }

    /**
     * The delegate is notified before any script runs. The bridge scripts and initWebLog are then
     * evaluated again on the finished page, exactly as in onPageStarted.
     */
    public override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if(delegate != null) {
            delegate!!.onPageFinished(view, url)
        }

        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "common.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "native.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "aPaaS.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "module.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "flylog.umd.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "syncScript.js")}"){}
        view.evaluateJavascript("javascript: ${loadXtJSBridge(view.context, "xt-response-hook.js")}"){}

        view.evaluateJavascript(
            "javascript: aPaaS.initWebLog()"){}
        // Report the page's load timing
        view.evaluateJavascript("JSON.stringify(window.performance.timing.toJSON())") { value ->
            Log.d("onPageFinished", value)
            FlyEye.sendProbeAsync {
                DomainProbe("webloadperformance", groupid, realURL, mapOf(
                    "timing" to value.toString(),
                ))
            }
        }

    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        val response =  super.shouldInterceptRequest(view, request)
        return response

    }

    // Reads a script from the assets, cached in DomainWebViewPool
    private fun loadXtJSBridge(context: Context, locaPath: String): String {
        var jsContent = ""
        try {
            // A missing or empty cached entry counts as a miss, so an empty asset is read from
            // disk on every call.
            if (DomainWebViewPool.getLocatJs(locaPath).isNullOrEmpty()) {
                val input: InputStream = context.assets.open(locaPath)
                // The buffer is sized from available() and filled by a single read call.
                val size = input.available()
                val buffer = ByteArray(size)
                input.read(buffer)
                input.close()
                DomainWebViewPool.saveLocatJs(locaPath, String(buffer, Charsets.UTF_8))
                jsContent = String(buffer, Charsets.UTF_8)
            } else {
                jsContent = DomainWebViewPool.getLocatJs(locaPath) ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsContent
    }
}
