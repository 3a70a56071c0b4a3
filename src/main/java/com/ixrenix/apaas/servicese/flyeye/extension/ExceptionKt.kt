/*
 * Always prints the exception's stack trace, and sends a ThrowProbe with the optional context info
 * only when FlyEye is enabled.
 */
@file:JvmName("ExceptionKt")

package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.ThrowProbe

@JvmOverloads
fun Exception.printStackTraceAndLog(contextInfo: Map<String, Any>? = null) {
    printStackTrace()
    if (!FlyEye.isEnable) return
    FlyEye.sendProbe {
        ThrowProbe(this, contextInfo)
    }
}
