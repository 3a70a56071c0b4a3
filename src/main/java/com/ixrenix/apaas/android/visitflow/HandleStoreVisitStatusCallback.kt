/*
 * Turns a SpuCoreControll request callback into a suspending call: the callback keeps the waiting
 * coroutine's continuation and resumes it, with the returned rows on success or by throwing the
 * error on failure.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

class HandleStoreVisitStatusCallback(
  private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>
) : SpuCoreControll.SpuRequestCallBack {
  override fun onSuccess(result: ArrayList<Map<String, String>>) {
    continuation.resume(result)
  }

  override fun onFailed(error: Exception) {
    continuation.resumeWithException(error)

  }
}

/**
 * Returns a new callback bound to one continuation. A continuation can be resumed only once, so
 * each request needs its own instance.
 */
internal fun handleStoreVisitStatusCallBack(continuation: CancellableContinuation<ArrayList<Map<String, String>>>) =
    HandleStoreVisitStatusCallback(continuation)
