/*
 * Gives the page two script-callable entry points, one to ask for the bridge script to be injected
 * and one to post a JSON message, and hands each on to the callback on the main thread.
 */
package com.ixrenix.smart.engine.web.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

internal class BridgeInnerInjector constructor(val delegate: BridgeInnerInjectorCallback) {
    interface BridgeInnerInjectorCallback {
        fun injectJavascript()
        fun receiveJSMessage(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun injectJavascript() {
        // WebView calls these methods off the main thread, so the work is posted to the main
        // looper, which keeps delegate calls in arrival order; a call already on the main thread
        // runs at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.injectJavascript() }
        } else {
            delegate.injectJavascript()
        }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.receiveJSMessage(message) }
        } else {
            delegate.receiveJSMessage(message)
        }
    }
}
