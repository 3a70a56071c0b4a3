/*
 * Posts the params to the customer-visit work endpoint under the given base URL, runs the request
 * through the caller's task group, and returns its no-error result.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object SpuCoreAPI {
    fun requestVisitWork(url: String, taskGroup: BizTaskGroup, params: Map<String, Any>): BizNoErrResult {
       return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest(url+"/api/customervisit/v1.0/visitworkexecute/customerVisitWork", params)
        }
    }
}
