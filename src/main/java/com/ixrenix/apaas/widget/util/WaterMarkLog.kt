/*
 * Sends a custom FlyEye probe tagged "photowatermark" that carries the given message under the
 * "message" key as its only parameter.
 */
package com.ixrenix.apaas.widget.util

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

class WaterMarkLog {
    companion object {
        fun addLog(message: String) {
            val probeParams = mapOf("message" to message)
            FlyEye.sendProbe {
                CustomProbe(
                    "photowatermark",
                    probeParams
                )
            }
        }
    }
}
