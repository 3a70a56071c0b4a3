/*
 * Exposes two methods to page JavaScript and forwards each to the callback given at construction,
 * on the main thread. injectJavascript asks for the bridge script; postMessage hands over a raw
 * message string.
 */
package com.ixrenix.apaas.android.lightform.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class BridgeInnerInjector(
    val delegate: BridgeInnerInjectorCallback
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 注入JavaScript
     */
    @JavascriptInterface
    fun injectJavascript() {
        // JavascriptInterface calls arrive on a WebView background thread, so the call is posted
        // to the main looper; on the main thread it runs directly.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post {
                delegate.injectJavascript()
            }
        } else {
            delegate.injectJavascript()
        }
    }

    /**
     * JS通知Native
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post {
                delegate.receiveJSMessage(message)
            }
        } else {
            delegate.receiveJSMessage(message)
        }
    }

    interface BridgeInnerInjectorCallback {
        fun injectJavascript()
        fun receiveJSMessage(message: String)
    }
}
