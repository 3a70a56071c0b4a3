/*
 * Exposes methods to page JavaScript through the WebView bridge and forwards each call unchanged
 * to the QuaroraJsHandler. WebView runs these on a background thread, not the UI thread. Calls
 * that take a callbackId leave it to the handler to return results.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.webkit.JavascriptInterface

class ActionJSImp(private val jsHandler: QuaroraJsHandler) {
    @JavascriptInterface
    fun getLocation(callbackId: String, type: String) {
        jsHandler.getLocation(callbackId, type)
    }

    @JavascriptInterface
    fun closeWindow() {
        jsHandler.closeWindow()
    }

    @JavascriptInterface
    fun getPageCache(callbackId: String, key: String) {
        jsHandler.getPageCache(callbackId, key)
    }

    @JavascriptInterface
    fun setPageCache(key: String, value: String) {
        jsHandler.setPageCache(key, value)
    }

    @JavascriptInterface
    fun getDeviceInfo(callbackId: String) {
        jsHandler.getDeviceInfo(callbackId)
    }

    @JavascriptInterface
    fun getNetworkStatus(callbackId: String) {
        jsHandler.getNetworkStatus(callbackId)
    }

    @JavascriptInterface
    fun executeHandler(callbackId: String, handler: String, data: String) {
        // Generic entry point: the handler name and data arrive as raw strings.
        jsHandler.executeHandler(callbackId, handler, data)
    }
}
