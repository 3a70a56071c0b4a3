/*
 * Defines what a register needs from its host: the Activity, the JavaScript bridge and the
 * navigator title, each nullable, plus extension properties that read them as properties.
 */
package com.ixrenix.apaas.android.lightform.register

import android.app.Activity
import com.ixrenix.apaas.android.lightform.bridge.JavaScriptBridge

/**
 * 桥功能注册（例如定位、上传文件等）
 */

interface FunctionRegisterProtocol {
    fun getActivity(): Activity?
    fun getBridge(): JavaScriptBridge?
    fun getNavigatorTitle(): String?
}

/** The implementers' getters read as properties by the registers. */
val FunctionRegisterProtocol.activity: Activity? get() = getActivity()
val FunctionRegisterProtocol.bridge: JavaScriptBridge? get() = getBridge()
val FunctionRegisterProtocol.navigatorTitle: String? get() = getNavigatorTitle()
