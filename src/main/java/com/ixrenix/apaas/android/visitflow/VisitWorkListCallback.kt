/*
 * Turns the visit-work list request into a suspending result. Success resumes the continuation
 * with the row maps, and failure resumes it with the exception.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VisitWorkListCallback(private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>) :
    SpuCoreControll.SpuRequestCallBack {
    override fun onSuccess(result: ArrayList<Map<String, String>>) {
        continuation.resume(result)
    }

    /**
     * The continuation may be resumed only once across both methods, or it throws.
     */
    override fun onFailed(error: Exception) {
        continuation.resumeWithException(error)
    }
}
