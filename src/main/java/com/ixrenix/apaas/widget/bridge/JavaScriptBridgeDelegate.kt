package com.ixrenix.apaas.widget.bridge

/**
 * Host operations the bridge relies on: registering a named JS interface and evaluating script.
 */
interface JavaScriptBridgeDelegate {
    fun addJavascriptInterface(injector: Any, injectorName: String)
    fun removeJavascriptInterface(injectorName: String)
    fun evaluateJavascript(jsScript: String)
}
