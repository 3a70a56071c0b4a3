package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike loginFailure, the exception is fixed now rather than read later.
 */
internal fun openAuthLoginFailure(
    completionHandler: (BizResult<Map<String, Any>>) -> Int,
    e: Exception
): suspend CoroutineScope.() -> Unit = {
    completionHandler(BizResult(BizResult.anyError, e))
}
