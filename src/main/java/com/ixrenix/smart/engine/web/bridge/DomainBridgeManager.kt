/*
 * Builds bridges bound to one WebView by wrapping its script and interface methods in delegate
 * objects. The asynchronous bridge gets script evaluation plus interface add and remove, while the
 * synchronous bridge only gets interface add and remove. Each bridge registers its injector while
 * it is being constructed, so the WebView must exist before these factories are called.
 */
package com.ixrenix.smart.engine.web.bridge

import com.tencent.smtt.sdk.WebView

/**
 * 各个域的集中管理类
 */
object DomainBridgeManager {

    //快速创建文档域的js交互桥梁
    fun createBridge(webView: WebView): DomainJavaScriptBridge {
        return DomainJavaScriptBridge(
            delegate = object : DomainJavaScriptBridgeDelegate {
                override fun evaluateJavascript(jsScript: String) {
                    // The result callback is null, so any value the script returns is dropped and
                    // messages back come only through the injector.
                    webView.evaluateJavascript(jsScript, null)
                }

                override fun addJavascriptInterface(injector: Any, injectorName: String) {
                    // The name given here becomes a global object in the page that the injected
                    // script calls.
                    webView.addJavascriptInterface(injector, injectorName)
                }

                override fun removeJavascriptInterface(injectorName: String) {
                    webView.removeJavascriptInterface(injectorName)
                }
            }
        )
    }

    //快速创建同步通信的域的js交互桥梁
    fun createSyncBridge(webView: WebView): DomainJavaScriptSyncBridge {
        return DomainJavaScriptSyncBridge(
            delegate = object : DomainJavaScriptSyncBridgeDelegate {
                override fun addJavascriptInterface(injector: Any, injectorName: String) {
                    webView.addJavascriptInterface(injector, injectorName)
                }

                override fun removeJavascriptInterface(injectorName: String) {
                    webView.removeJavascriptInterface(injectorName)
                }
            }
        )
    }

}
