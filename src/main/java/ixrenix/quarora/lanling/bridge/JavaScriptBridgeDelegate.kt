/*
 * Abstracts the web view the bridge drives. JavaScriptBridge registers its injector through
 * addJavascriptInterface and sends all its scripts through evaluateJavascript.
 */
package ixrenix.quarora.lanling.bridge

interface JavaScriptBridgeDelegate {

    /**
     * 将一个对象注入到JavaScript执行环境中，允许JavaScript代码调用
     * 这个方法会把一个[injector]对象注入到JavaScript环境中，
     * 并且在JavaScript中通过[injectorName]这个名称来引用这个对象
     *
     */
    fun addJavascriptInterface(injector: Any, injectorName: String)

    /**
     * 将JavaScript代码注入运行
     */
    fun evaluateJavascript(jsScript: String)

    /**
     * 移除之前通过addJavaScriptInterface注入的JavaScriptInterface对象
     * 一旦移除后，JavaScript代码将无法再调用这个对象的任何公共方法
     */
    fun removeJavascriptInterface(injectorName: String)
}
