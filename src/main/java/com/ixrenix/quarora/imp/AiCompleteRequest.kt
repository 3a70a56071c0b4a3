/*
 * A pipeline step that takes an AIPhotoValue list and calls complete with an empty list. It then
 * passes the same list to the next step, and its exception and cancel hooks do nothing.
 */
package com.ixrenix.quarora.imp

import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue

class AiCompleteRequest<T> : AiSpliceRequest<T>() {

    private lateinit var aiPhotoValueList: MutableList<AIPhotoValue>

    override fun doRequest(param: T) {
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        complete(mutableListOf())
        doNext(aiPhotoValueList as T)
    }

    override fun requestException(e: Exception) {
    }

    override fun cancel() {
    }
}
