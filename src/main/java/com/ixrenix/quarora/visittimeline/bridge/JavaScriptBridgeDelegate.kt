package com.ixrenix.quarora.visittimeline.bridge

/**
 * Host WebView operations; the bridge registers its injector as BridgeInjector.
 */
interface JavaScriptBridgeDelegate {
    fun addJavascriptInterface(injector: Any, injectorName: String)
    fun evaluateJavascript(jsScript: String)
    fun removeJavascriptInterface(injectorName: String)
}
