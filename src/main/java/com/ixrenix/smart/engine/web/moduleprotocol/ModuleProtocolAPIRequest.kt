/*
 * Fetches a tenant's web and API definitions by POSTing the params, with standard business
 * headers, to a fixed path appended to the given base URL. The request runs as a task in the
 * caller's group.
 */
package com.ixrenix.smart.engine.web.moduleprotocol

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

/**
 * 协议查询API
 */
object ModuleProtocolAPIRequest {
    /**
     * 模块协议接口请求
     */
    fun requestProtocol(url: String, taskGroup: BizTaskGroup, params: Map<String, Any>): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.sendHttpRequest(url + "/api/smartcenter/biz/getTenantWebAndApiDefined",BizHttpHeader.makeHeader(), BizHttpMethod.POST, params).toOKResult()
        }
    }

}
