package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

class InitVisitWorkListCallback(
  private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>) : SpuCoreControll.SpuRequestCallBack {
  /**
   * Only success resumes the caller, with the rows unchanged.
   */
  override fun onSuccess(result: ArrayList<Map<String, String>>) {
    continuation.resume(result)
  }

  override fun onFailed(error: Exception) {

  }
}

internal fun initVisitWorkListCallBack(continuation: CancellableContinuation<ArrayList<Map<String, String>>>) =
    InitVisitWorkListCallback(continuation)
