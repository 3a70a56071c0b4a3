/*
 * Abstracts the WebView calls the asynchronous bridge needs: script evaluation and adding or
 * removing interfaces.
 */
package com.ixrenix.smart.engine.web.bridge

interface DomainJavaScriptBridgeDelegate {
    fun evaluateJavascript(jsScript: String)
    fun addJavascriptInterface(injector: Any, injectorName: String)
    fun removeJavascriptInterface(injectorName: String)
}
