package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest

/**
 * Shared accessors; every operation finds its controls through formPage2.
 */
interface BaseOperation {
    fun getTaskRequest(): BizTaskRequest
    val formPage2: FormPage2
}
