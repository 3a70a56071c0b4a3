/*
 * Turns a display message and a throwable into an "alert" probe whose properties hold the message,
 * a Cause map of the throwable, and any context entries.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

class AlertProbe(
        //异常显示出来的消息
        private val displayMessage: String,
        //基本异常
        private val throwable: Throwable,
        //关联的上下文信息
        private val contextInfo: Map<String, Any>? = null,
) : Probe() {

    override val type = "alert"

    override fun getProperties(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        //1 异常消息
        props["displaymessage"] = displayMessage
        //2 核心异常消息
        props["cause"] = Cause(throwable).toMap()
        //3 上下文信息
        contextInfo?.keys?.forEach { key ->
            props[key] = contextInfo[key] ?: ""
        }

        // Entries from an IAlertException are put last, so on a key clash they overwrite
        // constructor context and even "displaymessage" or "cause".
        throwable.let {
            if (it is IAlertException) {
                it.getContextInfo()?.let { contextInfo ->
                    props.putAll(contextInfo)
                }
            }
        }

        return props
    }
}
