/*
 * Resumes a waiting coroutine with the isVisit flag from the SpuCoreControll visit-plan check.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class CheckInVisitPlanCallback(private val continuation: CancellableContinuation<Boolean>) :
    SpuCoreControll.SpuCheckVisitPlanCallBack {
    /**
     * This is the only path shown. A CancellableContinuation throws if it is resumed twice, so
     * onSuccess must fire at most once.
     */
    override fun onSuccess(isVisit: Boolean) {
        continuation.resume(isVisit)
    }

}

internal fun checkInVisitPlanCallBack(continuation: CancellableContinuation<Boolean>) = CheckInVisitPlanCallback(continuation)
