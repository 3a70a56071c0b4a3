/*
 * Defines a plug-in contract: for a given WebView, an extension supplies a named JavaScript
 * interface and a client for page-start and page-finish callbacks.
 */
package com.ixrenix.apaas.widget.view.webview

import com.tencent.smtt.sdk.WebView

interface WebViewExtension {
    abstract class JSInterface {
        abstract val name: String
    }

    abstract class WVClient {
        abstract fun onPageFinished(view: WebView, url: String)

        abstract fun onPageStarted(view: WebView, url: String)
    }

    fun getJSInterface(webView: WebView): JSInterface

    fun getWebViewClient(webView: WebView): WVClient
}
