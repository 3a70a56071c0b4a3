/*
 * Turns the visit work list request's callback into a suspending call. A waiting coroutine
 * suspends on the continuation, and this object resumes it with the rows or with the error.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class InitVisitWorkListCallback(
  private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>) : SpuCoreControll.SpuRequestCallBack {
  /**
   * Success resumes the caller with the rows unchanged; failure rethrows the error there.
   */
  override fun onSuccess(result: ArrayList<Map<String, String>>) {
    continuation.resume(result)
  }

  override fun onFailed(error: Exception) {
    continuation.resumeWithException(error)
  }
}

/**
 * Builds a callback bound to one continuation. A continuation accepts a single resume, so each
 * request needs its own instance.
 */
internal fun initVisitWorkListCallBack(continuation: CancellableContinuation<ArrayList<Map<String, String>>>) =
    InitVisitWorkListCallback(continuation)
