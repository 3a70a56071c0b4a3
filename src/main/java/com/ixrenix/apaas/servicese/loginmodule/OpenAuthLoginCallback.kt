/*
 * Returns a coroutine block that reports a successful open-auth login as a BizResult built from
 * noError alone, and drops the handler's Int result.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult
import kotlinx.coroutines.CoroutineScope

internal fun openAuthLoginCallback(
    completionHandler: (BizResult<Map<String, Any>>) -> Int
): suspend CoroutineScope.() -> Unit = {
    completionHandler(BizResult(BizResult.noError))
}
