/*
 * Sends a message to FlyEye as a custom probe tagged lightform, with the text under the message
 * key.
 */
package com.ixrenix.apaas.android.lightform.log

import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

/****************** 轻量级表单内部使用 *******************/
fun addLog(message: String) {
    val detail = mapOf("message" to message)
    FlyEye.sendProbe { CustomProbe("lightform", detail) as Probe }
}
