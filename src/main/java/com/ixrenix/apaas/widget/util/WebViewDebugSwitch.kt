package com.ixrenix.apaas.widget.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.webkit.WebView
import com.ixrenix.apaas.servicese.Tracing

/**
 * WebView 远程调试开关（系统 WebView 与 X5 WebView）：
 *  - Debug 包：开启；
 *  - Release + 开启 Tracing：开启；
 *  - Release + 关闭 Tracing：关闭。
 */
object WebViewDebugSwitch {
    @JvmStatic
    fun apply(context: Context) {
        // The infix 'and' binds tighter than '!=', so this tests flags and FLAG_DEBUGGABLE against
        // zero.
        val debuggable = 0 != context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        val enable = debuggable || Tracing.isOn()
        WebView.setWebContentsDebuggingEnabled(enable)
        // The X5 WebView is switched together with the system WebView, so both always share one
        // setting.
        com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enable)
    }
}
