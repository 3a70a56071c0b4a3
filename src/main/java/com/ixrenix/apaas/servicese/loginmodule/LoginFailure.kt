package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult
import kotlinx.coroutines.CoroutineScope

/**
 * exp is read when the block runs, so later assignments are seen.
 */
internal fun loginFailure(
    completionHandler: (BizResult<Map<String, Any>>) -> Int,
    exp: Exception
): suspend CoroutineScope.() -> Unit = {
    completionHandler(BizResult(BizResult.anyError, exp))
}
