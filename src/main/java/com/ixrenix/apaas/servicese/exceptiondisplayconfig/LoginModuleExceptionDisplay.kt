/*
 * Picks how each of the five accepted login exception types is shown. Interrupts are silent, and
 * operation or missing user-info errors become ERRORALERT with the preset message preferred.
 * Process errors use the interface default while tracing and otherwise show only a generic text.
 * Business HTTP errors are always EXCEPTIONALERT and prefer the exception's own message.
 */
package com.ixrenix.apaas.servicese.exceptiondisplayconfig

import com.ixrenix.apaas.servicese.exceptioninteraction.Display
import com.ixrenix.apaas.servicese.exceptioninteraction.DisplayConfig
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.Ignore
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginInterruptException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginProcessException
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException

/**
 * @Description --
 * LoginInterruptException 登录流程中断--暂不提示
 * LoginOperationException 登录流程异常--非保存数据操作
 * UserInfoMissingException 保存模块用户信息异常信息缺失
 * LoginProcessException 登录流程异常--离线不可用模式异常
 * LoginBizHttpException 登录业务请求异常
 */
class LoginModuleExceptionDisplay : ExceptionDisplay {
    override fun isMatchException(exp: Exception): Boolean {
        return exp is LoginInterruptException
                || exp is LoginOperationException
                || exp is UserInfoMissingException
                || exp is LoginBizHttpException
                || exp is LoginProcessException
    }

    override fun howToDisplayException(isTracing: Boolean, exp: Exception,presetMessage: String?): DisplayConfig {
        return if(exp is LoginInterruptException) {
            Ignore()
        } else if(exp is LoginOperationException || exp is UserInfoMissingException) {
            // The tracing flag is not consulted for these two types.
            Display(Display.Type.ERRORALERT, presetMessage ?: exp.message ?: "系统错误，请重试或联系管理员")
        } else if(exp is LoginProcessException) {
            if (isTracing) {
                // LoginProcessException 走默认显示
                super.howToDisplayException(isTracing, exp,presetMessage)
            } else {
                // Outside tracing, both the preset and the exception message are discarded, which
                // hides the process details.
                Display(Display.Type.ERRORALERT, "系统错误，请重试或联系管理员")
            }
        } else if(exp is LoginBizHttpException) {
            // Unlike BizHttpExceptionDisplay, the tracing flag has no effect here, so the
            // server-side message is shown whenever it is present.
            Display(Display.Type.EXCEPTIONALERT, exp.message ?: presetMessage ?: "系统错误，请重试或联系管理员")
        } else {
            // For the five matched types one of the branches above always applies; only an
            // exception that skipped the match check lands here.
            super.howToDisplayException(isTracing, exp,presetMessage)
        }
    }
}
