/*
 * Forwards calls from page JavaScript to the delegate on the main thread. Both methods check the
 * current looper: off the main thread they post the delegate call to a main-looper Handler,
 * otherwise they call it directly.
 */
package com.ixrenix.quarora.visittimeline.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

class BridgeInnerInjector(
    val delegate: BridgeInnerInjectorCallback
) {
    interface BridgeInnerInjectorCallback {

        fun injectJavascript()
        fun receiveJSMessage(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun injectJavascript() {
        mainHandler.run {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mainHandler.post { delegate.injectJavascript() }
                // Because run is inline, this return leaves the whole method, so the direct call
                // below is skipped once the call is posted.
                return
            }
            delegate.injectJavascript()
        }
    }


    @JavascriptInterface
    fun postMessage(message: String) {
        mainHandler.run {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mainHandler.post { delegate.receiveJSMessage(message) }
                return
            }
            delegate.receiveJSMessage(message)
        }
    }
}
