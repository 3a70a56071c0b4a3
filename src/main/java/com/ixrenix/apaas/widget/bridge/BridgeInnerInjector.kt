/*
 * Exposes two JavaScript-callable methods to the page and forwards each to its callback on the
 * main thread. A call that arrives on another thread is posted through the main-looper handler,
 * and a call already on the main looper runs at once, so the callback always runs on the main
 * thread.
 */
package com.ixrenix.apaas.widget.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

internal class BridgeInnerInjector(val delegate: BridgeInnerInjectorCallback) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun injectJavascript() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post {
                delegate.injectJavascript()
            }

        } else {
            delegate.injectJavascript()
        }
    }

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
        // javascript注入
        fun injectJavascript()

        // 接收到JS层返回的数据
        fun receiveJSMessage(message: String)
    }

}
