/*
 * Wraps two POST calls for UI protocols, each run on a BizServiceTask supplied by the given task
 * group. One fetches protocols in bulk since a timestamp along with a dynamicload flag, and the
 * other fetches one protocol by its page code.
 */
package com.ixrenix.apaas.engine.persistence.uiform

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

/**
 *  @desc   请求ui form
 */
object UIFormAPIRequest {

    /**
     *  @desc   同步uiform请求
     */
    fun requestUiForm(taskGroup : BizTaskGroup, timestamp : String, dynamicload : Boolean): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            it.postBizURIRequest2("/api/teapi/protocol/uiprotocol/getprotocols", mapOf("timestamp" to timestamp, "dynamicload" to dynamicload))
        }
    }

    /**
     *  @desc   获取单个ui请求
     */
    fun requestUiProtocol(taskGroup : BizTaskGroup, pageCode: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            it.postBizURIRequest2("/api/teapi/protocol/uiprotocol/getprotocolbypagecode", mapOf("pagecode" to pageCode))
        }
    }
}
