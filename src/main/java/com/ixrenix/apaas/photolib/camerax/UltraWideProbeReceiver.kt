/*
 * Lets a debuggable build start the blind ultra-wide probe from a broadcast; the work runs on a
 * new thread while goAsync keeps the broadcast open.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import kotlin.concurrent.thread

/**
 * ADB 触发的盲开探测 receiver。
 * 触发：`adb shell am broadcast -a com.ixrenix.smartsfa.DEBUG_UW_PROBE`
 * debug 包在后台线程跑 [UltraWideCameraHelper.blindProbe]，非 debug 包不响应。
 */
class UltraWideProbeReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_PROBE = "com.ixrenix.smartsfa.DEBUG_UW_PROBE"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Other actions, or a null intent, are ignored.
        if (intent?.action != ACTION_PROBE) return
        if (!UltraWideCameraHelper.isDebuggable(context)) {
            Log.w(UltraWideCameraHelper.TAG, "盲开探测 忽略：非 debug 包不响应")
        } else {
            // 独立线程跑探测，goAsync 让广播保持存活直到探测结束
            val pending = goAsync()
            thread(name = "ultra-wide-blind-probe") {
                try {
                    UltraWideCameraHelper.blindProbe(context.applicationContext)
                } finally {
                    // Calling finish in finally ends the pending broadcast even when the probe
                    // throws.
                    pending.finish()
                }
            }
        }
    }
}
