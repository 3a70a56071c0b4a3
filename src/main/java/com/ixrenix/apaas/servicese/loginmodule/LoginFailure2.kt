package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * exp.element is read when the block runs, so later assignments are seen.
 */
internal fun loginFailure2(
    completionHandler: (BizResult<Map<String, Any>>) -> Int,
    exp: Ref.ObjectRef<Exception>
): suspend CoroutineScope.() -> Unit = {
    completionHandler(BizResult(BizResult.anyError, exp.element))
}
