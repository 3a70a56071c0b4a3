/*
 * Reports a failed login by passing the handler a result with the generic error code and the given
 * exception, which may be null.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

/**
 *异步回调登录失败
 */
internal suspend fun notifyLoginError(completionHandler: (BizResult<Map<String, Any>>) -> Int,exp: Exception?) {
    completionHandler(
        BizResult(
            code = BizResult.anyError,
            exception = exp
        )
    )
}
