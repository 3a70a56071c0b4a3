/*
 * Reports a successful login by passing the handler a result that carries only the no-error code.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

/**
 *异步回调登录成功
 */
internal suspend fun notifyLoginSuccess(completionHandler: (BizResult<Map<String, Any>>) -> Int) {
    completionHandler(
        BizResult(
            code = BizResult.noError
        )
    )
}
