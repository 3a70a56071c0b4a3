/*
 * Shows OSSException as an alert whose detail depends on whether tracing is on.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

class OSSCommonExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        return exp is OSSException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception,presetMessage: String?): DisplayConfig {
        return if(isTracing) {
            // While tracing, the exception's message is preferred over the preset one.
            Display(Display.Type.EXCEPTIONALERT, exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员")
        } else {
            // Outside tracing, the user always sees the fixed file-transfer failure text, and both
            // messages go unused.
            Display(Display.Type.ERRORALERT, "传送文件失败,请重试")
        }
    }
}
