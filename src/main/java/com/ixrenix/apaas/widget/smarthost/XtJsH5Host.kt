/*
 * Supplies the H5 host with its web-side plumbing. It wraps a Tencent X5 WebView as the delegate
 * of a JavaScriptBridge, gathers the last logged-in enterprise's environment into a flat string
 * map, reports network state, and tears a WebView down.
 */
package com.ixrenix.apaas.widget.smarthost

import android.content.Context
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.servicese.EntRawResolver
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate

internal object XtJsH5Host {

    /**
     * Every delegate call forwards straight to the same webView, so the returned bridge keeps that
     * WebView reachable until the bridge itself is dropped.
     */
    fun newBridge(webView: WebView): JavaScriptBridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
        override fun evaluateJavascript(jsScript: String) {
            // The callback is null, so any value the script returns is discarded.
            webView.evaluateJavascript(jsScript, null)
        }

        override fun addJavascriptInterface(injector: Any, injectorName: String) {
            webView.addJavascriptInterface(injector, injectorName)
        }

        override fun removeJavascriptInterface(injectorName: String) {
            webView.removeJavascriptInterface(injectorName)
        }
    })

    fun deviceAddOns(): Map<String, String> {
        val entItem = UserInfoDB.getLastLoginEntInfo()
        val raw = EntRawResolver.resolve(entItem?.entraw)
        val business = entItem?.business ?: ""
        // With no saved enterprise, or a null entName, the name comes from the resolved raw data;
        // business and tenantCode become empty strings instead.
        val entName = entItem?.entName ?: raw.name
        val tenantCode = UserInfo.tenantCode ?: ""
        val hostParams = mutableMapOf<String,String>()
        hostParams["host"] = BizHttpAddress.bizEndpoint
        hostParams["business"] = business
        hostParams["smartAgent"] = raw.smartAgent
        hostParams["envId"] = raw.envId
        hostParams["envName"] = entName
        hostParams["tenantCode"] = tenantCode
        return hostParams
    }

    fun networkStatusMap(context: Context): Map<String, String> {
        // A null APN type is reported as an empty string, and networkStatus is the text "true" or
        // "false".
        val apnType = Reachable.getAPNType(context)
        return mapOf(
            "networkStatus" to Reachable.isNetworkAvailable().toString(),
            "networkType" to apnType.orEmpty(),
        )
    }

    fun releaseSafely(webView: WebView) {
        // runCatching swallows any exception, but it also skips the rest: if stopLoading throws,
        // onPause and destroy never run.
        runCatching {
            webView.stopLoading()
            webView.onPause()
            webView.destroy()
        }
    }
}
