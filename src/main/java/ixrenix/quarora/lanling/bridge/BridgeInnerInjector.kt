/*
 * Forwards the two calls the page makes on the BridgeInjector object to a callback, always on the
 * Android main thread. A call made off the main thread is posted to the main looper. A call
 * already on the main thread runs the delegate at once.
 */
package ixrenix.quarora.lanling.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * 注入Js事件的控制类
 * 直接将对象传递给JavaScrip的目标block
 */
internal class BridgeInnerInjector(val delegate: BridgeInnerInjectorCallback) {
    /**
     * Bound to the main looper and shared by both entry points, so posted delegate calls run on
     * the main thread in the order they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 注入Js代码运行
     * 该方法会直接被Js代码调用
     * BridgeInjector.injectJavascript()
     */
    @JavascriptInterface
    fun injectJavascript() {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.injectJavascript() }
            return
        }
        delegate.injectJavascript()
    }

    /**
     * 收到message的回调
     * 该方法会直接被Js代码调用
     * BridgeInjector.postMessage(message)
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        if(Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.receiveJSMessage(message) }
            return
        }
        delegate.receiveJSMessage(message)
    }

    interface BridgeInnerInjectorCallback {
        /**
         * 注入js代码运行的回调
         */
        fun injectJavascript()

        /**
         * 接收js层发来的信息
         */
        fun receiveJSMessage(message: String)
    }
}
