/*
 * Posts the last timestamp, a fixed object code and a pinyin flag to the page navigation endpoint
 * through the given task group, and returns the HTTP result.
 */
package com.ixrenix.apaas.engine.persistence.pagenavigation

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object PageNavigationAPIRequest {
    /**
     * Any exception from the request passes to the caller.
     */
    @Throws(Exception::class)
    fun requestPageNavigation(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            val status = it.postBizURIRequest2(
                "/api/teapi/protocol/pagenavigation/gets", mapOf(
                    "lasttimestamp" to timestamp,
                    "objectcode" to "200000332211111001",
                    "returnpinyin" to true
                )
            )
            status
        }
    }
}
