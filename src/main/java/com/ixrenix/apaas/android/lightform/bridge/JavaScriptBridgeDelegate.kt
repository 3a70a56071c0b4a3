package com.ixrenix.apaas.android.lightform.bridge

interface JavaScriptBridgeDelegate {

    /**
     * Receives both bare scripts and calls prefixed with "javascript:".
     */
    fun evaluateJavascript(jsScript: String)

    /**
     * 为WebView注入本地`window`方法
     * @param injector 注入方法的对象
     * @param injectorName 注入的方法名
     */
    fun addJavascriptInterface(injector: Any, injectorName: String)

    fun removeJavascriptInterface(injectorName: String)
}
