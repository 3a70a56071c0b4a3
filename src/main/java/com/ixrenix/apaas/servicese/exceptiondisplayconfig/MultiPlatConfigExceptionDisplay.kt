/*
 * Shows every MultiPlatConfigException as an error alert, whatever the tracing flag.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigException

class MultiPlatConfigExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        return exp is MultiPlatConfigException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception,presetMessage: String?): DisplayConfig {
        // The preset message beats the exception message, and when both are null the fixed generic
        // text is used.
        return Display(Display.Type.ERRORALERT, presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员")
    }
}
