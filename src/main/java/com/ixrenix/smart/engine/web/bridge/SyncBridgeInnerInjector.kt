/*
 * Lets page JavaScript call nativeRequestSync synchronously through JavascriptInterface; the
 * message goes straight to the delegate and its string reply returns unchanged.
 */
package com.ixrenix.smart.engine.web.bridge

import android.webkit.JavascriptInterface

internal class SyncBridgeInnerInjector(val delegate: SyncBridgeInnerInjectorCallback) {
    interface SyncBridgeInnerInjectorCallback {
        fun receiveJSMessageSync(jsonStr: String?): String
    }

    @JavascriptInterface
    fun nativeRequestSync(message: String): String {
        return delegate.receiveJSMessageSync(message)
    }
}
