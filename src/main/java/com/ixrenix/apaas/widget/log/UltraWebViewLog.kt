/*
 * Wraps a message in a one-entry map and sends it as an UltraWebView CustomProbe through
 * FlyEye.sendProbe.
 */
package com.ixrenix.apaas.widget.log

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

fun addLog(message: String) {
    val info = mapOf(
        "message" to message
    )
    FlyEye.sendProbe { CustomProbe("UltraWebView", info) }
}
