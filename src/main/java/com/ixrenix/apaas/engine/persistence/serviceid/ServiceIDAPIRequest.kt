/*
 * Asks the backend, through a task group, for a batch of newly generated IDs; number goes into the
 * num query parameter, so requestID(group, 5) asks for five.
 */
package com.ixrenix.apaas.engine.persistence.serviceid

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ServiceIDAPIRequest {

    fun requestID(taskGroup : BizTaskGroup, number : Int): BizHttpOKResult {

        return taskGroup.request(BizServiceTask::class){
            it.getBizURIRequest2("/api/teapi/offline/generateid?num=" + number)

        }
    }
}
