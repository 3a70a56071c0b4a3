package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class CheckInVisitPlanCallback(
  private val continuation: CancellableContinuation<Boolean>
) : SpuCoreControll.SpuCheckVisitPlanCallBack {
  /**
   * Resumes the waiting caller with isVisit; a second resume would throw IllegalStateException.
   */
  override fun onSuccess(isVisit: Boolean) {
    continuation.resume(isVisit)
  }
}
