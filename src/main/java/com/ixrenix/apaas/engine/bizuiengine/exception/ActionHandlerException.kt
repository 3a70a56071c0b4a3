/*
 * Wraps a failure during action handling with its cause and string context entries, which it
 * exposes to the alert interface and uses when building toString.
 */
package com.ixrenix.apaas.engine.bizuiengine.exception

import com.ixrenix.apaas.servicese.flyeye.probe.IAlertException
import com.ixrenix.apaas.utils.exception.toString

/**
 * @Description: 用于Action处理过程中抛出的异常
 */
class ActionHandlerException(
    message: String,
    cause: Throwable,
    private val contextInfo: Map<String, String>
) : Exception(message, cause), IAlertException {

    override fun getContextInfo(): Map<String, Any> {
        return contextInfo
    }

    override fun toString(): String {
        return toString(contextInfo.mapValues { it.value.toString() })
    }

}
