/*
 * Extensions that queue a LogProbe at debug, error or info priority through sendProbeAsync, and
 * also write to Logcat while consolePrintLog is on. JvmName makes Java see these functions as
 * FlyLogKt.
 */
@file:JvmName("FlyLogKt")

package com.ixrenix.apaas.flylog.extension

import android.util.Log
import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.probe.LogProbe
import com.ixrenix.apaas.flylog.probe.Priority

inline fun FlyLog.d(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.d, tag, message) }
    if (!consolePrintLog) return
    Log.d(tag, message)
}

inline fun FlyLog.e(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.e, tag, message) }
    if (!consolePrintLog) return
    Log.e(tag, message)
}

inline fun FlyLog.i(tag: String, message: String) {
    sendProbeAsync { LogProbe(Priority.i, tag, message) }
    if (!consolePrintLog) return
    Log.i(tag, message)
}
