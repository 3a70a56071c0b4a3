/*
 * Adapts the SpuCoreControll request callback to a coroutine. A result list resumes the
 * continuation, and an error resumes it with that exception, so the awaiting code throws.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class StoreVisitStatusCallback(private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>) :
    SpuCoreControll.SpuRequestCallBack {

    override fun onSuccess(result:  ArrayList<Map<String, String>>) {
        continuation.resume(result)
    }

    /**
     * Only one of onSuccess and onFailed may fire, because a second resume throws.
     */
    override fun onFailed(error: Exception) {
        continuation.resumeWithException(error)
    }
}
