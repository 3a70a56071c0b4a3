/*
 * Abstracts interface registration for the synchronous bridge, which never evaluates script
 * itself.
 */
package com.ixrenix.smart.engine.web.bridge

interface DomainJavaScriptSyncBridgeDelegate {
    fun addJavascriptInterface(injector: Any, injectorName: String)
    fun removeJavascriptInterface(injectorName: String)
}
