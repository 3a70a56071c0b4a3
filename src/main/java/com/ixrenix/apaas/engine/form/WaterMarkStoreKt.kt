/*
 * Sends a custom "watermark" probe through FlyEye carrying a single message entry.
 */
@file:JvmName("WaterMarkStoreKt")

package com.ixrenix.apaas.engine.form

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

fun addLog(message: String){
    FlyEye.sendProbe {
        CustomProbe("watermark", mapOf<String, String>(
            "message" to message
        ))
    }
}
