package com.ixrenix.apaas.widget.register

import android.app.Activity

import com.ixrenix.apaas.widget.bridge.JavaScriptBridge

/**
 * Every member is nullable, so callers must handle a missing bridge, activity or title.
 */
interface FunctionRegisterProtocol {
    val bridge: JavaScriptBridge?
    val activity: Activity?
    val navigatorTitle: String?
}
