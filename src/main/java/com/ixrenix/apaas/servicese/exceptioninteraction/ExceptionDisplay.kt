/*
 * Contract for pluggable handlers that claim exceptions and choose how each one is displayed.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

import com.ixrenix.apaas.servicese.exceptioninteraction.Display.Type.ERRORALERT
import com.ixrenix.apaas.servicese.exceptioninteraction.Display.Type.EXCEPTIONALERT

/**
 *  异常显示信息配置
 */
interface ExceptionDisplay {

    fun isMatchException(exp: Exception): Boolean

    /**
     *  @param isTracing 是否是调试模式
     *  @param presetMessage 预设的默认错误信息
     */
    fun howToDisplayException(
        isTracing: Boolean,
        exp: Exception,
        presetMessage: String?
    ): DisplayConfig {
        // With tracing on, the default is the exception dialog, preferring exp.message; with it
        // off, an error dialog preferring presetMessage. For example, preset "x" with message "y"
        // gives "y" when tracing and "x" otherwise.
        if (isTracing) {
            return Display(
                EXCEPTIONALERT, exp.message ?: presetMessage ?: defaultMessage
            )
        }
        return Display(
            ERRORALERT, presetMessage ?: exp.message ?: defaultMessage
        )
    }

    companion object {
        //默认弹窗内容
        const val defaultMessage = "系统错误，请重试或联系管理员"
    }


}
