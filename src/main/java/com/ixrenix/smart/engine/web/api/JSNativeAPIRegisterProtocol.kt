package com.ixrenix.smart.engine.web.api

import android.app.Activity

import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge

/**
 * Supplies both bridges and the hosting Activity. navigatorTitle and isTabSpu may be null, so
 * callers must handle null.
 */
interface JSNativeAPIRegisterProtocol {
    val bridge: DomainJavaScriptBridge
    val syncBridge: DomainJavaScriptSyncBridge
    val navigatorTitle: String?
    val activity: Activity
    fun isTabSpu(): Boolean?
}
