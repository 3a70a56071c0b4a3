/*
 * Extension properties let register code read the protocol's three nullable getters, activity,
 * bridge and navigator title, with property syntax; each one simply forwards to its getter.
 */
package com.ixrenix.apaas.widget.register

import android.app.Activity

import com.ixrenix.apaas.widget.bridge.JavaScriptBridge

interface FunctionRegisterProtocol {
    fun getActivity(): Activity?
    fun getBridge(): JavaScriptBridge?
    fun getNavigatorTitle(): String?
}

/** The implementers' getters read as properties by the registers. */
val FunctionRegisterProtocol.activity: Activity? get() = getActivity()
val FunctionRegisterProtocol.bridge: JavaScriptBridge? get() = getBridge()
val FunctionRegisterProtocol.navigatorTitle: String? get() = getNavigatorTitle()
