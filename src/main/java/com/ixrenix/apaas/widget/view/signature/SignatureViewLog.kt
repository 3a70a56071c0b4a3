/*
 * Sends each message to FlyEye as a custom probe named SignatureView, under the key message.
 */
package com.ixrenix.apaas.widget.view.signature

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

fun addLog(message: String) {
    val logMessage = mapOf("message" to message)
    FlyEye.sendProbe {
        CustomProbe("SignatureView", logMessage)
    }
}
