package com.ixrenix.apaas.widget.view.ultraweb

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ixrenix.apaas.webview.XtLogWebViewClient
import com.ixrenix.apaas.widget.bridge.defaultInjectJs
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebView

/**
 * WebView client of the ultra and smart web controls: logs the page under the page's trace ids,
 * tells its delegate when a page starts and finishes, shows the back button while the page can go
 * back, opens tel: links in the dialer and cancels on SSL errors. loadXtJSBridge gives the bridge
 * script (or an asset script) for the delegate to inject.
 */
class UltraWebViewClient(
    private val context: Context, url: String, parentGroupId: String, groupId: String
) : XtLogWebViewClient(parentGroupId, groupId, url) {

    interface UltraWebViewClientDelegate {
        fun onPageStarted(view: WebView?, url: String?) {}
        fun onPageFinished(view: WebView, url: String?) {}
    }

    private var delegate: UltraWebViewClientDelegate? = null
    private var backTv: TextView? = null

    fun setDelegate(delegate: UltraWebViewClientDelegate?) {
        this.delegate = delegate
    }

    fun setBackTv(backTv: TextView?) {
        this.backTv = backTv
    }

    override fun getWebClientName(): String = "UltraWeb"

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        delegate?.onPageStarted(view, url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        backTv?.visibility = if (view.canGoBack()) View.VISIBLE else View.GONE
        delegate?.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        super.shouldOverrideUrlLoading(view, url)
        if (url != null && url.startsWith("tel:")) {
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            return true
        }
        return false
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        handler?.cancel()
    }

    /** The bridge script, or the asset script at [path]; "" when the asset can't be read. */
    fun loadXtJSBridge(context: Context, path: String? = null): String {
        if (path == null) return defaultInjectJs
        return try {
            context.assets.open(path).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
