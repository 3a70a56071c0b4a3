/*
 * Turns BizHttp exceptions into display configs. isMatchException accepts any BizHttpException,
 * and howToDisplayException ignores cancellations. It gives the seven listed subtypes an alert
 * whose type and message priority depend on the tracing flag, and passes any other subtype to the
 * ExceptionDisplay default.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.Ignore

class BizHttpExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        return exp is BizHttpException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception,presetMessage: String?): DisplayConfig {
        // Cancellation yields Ignore, so no alert is shown.
        return if(exp is BizHttpCancelException) {
            Ignore()
        } else if(exp is BizHttpTimeoutException
            || exp is BizHttpRequestException
            || exp is BizHttpConnectException
            || exp is BizHttpResponseException
            || exp is BizHttpDataAsException
            || exp is BizHttpBusinessException
            || exp is BizHttpBuilderException) {
            // Example: with message "timeout" and preset "上传失败", tracing shows "timeout" as
            // EXCEPTIONALERT, while non-tracing shows "上传失败" as ERRORALERT. When both are null,
            // the fixed fallback text is shown.
            if(isTracing) {
                Display(Display.Type.EXCEPTIONALERT, exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员")
            } else {
                Display(Display.Type.ERRORALERT, presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员")
            }
        } else {
            // Reached by BizHttpException subclasses that are not in the list above.
            super.howToDisplayException(isTracing, exp,presetMessage)
        }
    }
}
