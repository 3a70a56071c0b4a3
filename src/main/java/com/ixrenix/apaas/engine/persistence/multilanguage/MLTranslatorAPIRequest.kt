/*
 * Posts the given timestamp as lasttimestamp to the language gets endpoint through a
 * BizServiceTask from the task group and returns the resulting OK result unchanged.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object MLTranslatorAPIRequest {
    fun requestMLTranslator(
        taskGroup: BizTaskGroup,
        timestamp: String
    ): BizHttpOKResult {
        val result = taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest2(
                uri = "/api/teapi/protocol/language/gets",
                body = mapOf("lasttimestamp" to timestamp)
            )
        }

        return result
    }
}
