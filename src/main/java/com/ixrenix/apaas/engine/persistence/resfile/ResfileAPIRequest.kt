/*
 * Wraps two backend calls for resource files. Each is handed to the given task group as a block
 * that receives a BizServiceTask and returns its BizHttpOKResult. One posts the last-seen
 * timestamp to list files changed since then, and the other downloads a single file by key with a
 * GET.
 */
package com.ixrenix.apaas.engine.persistence.resfile

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ResfileAPIRequest {

    /**
     *  @desc   获取文件列表
     */
    fun requestResfileList(taskGroup: BizTaskGroup, timestamp: String): BizHttpOKResult {

        return taskGroup.request(BizServiceTask::class) {
            // The timestamp travels as the lasttimestamp entry of the posted map.
            it.postBizURIRequest2("/api/teapi/protocol/file/listSimple", mapOf("lasttimestamp" to timestamp))
        }
    }

    /**
     *  @desc   下载文件
     */
    fun requestResfile(taskGroup : BizTaskGroup, fileKey: String): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            it.sendHttpRequest(
                BizHttpAddress.bizEndpoint + "/api/teapi/protocol/file/download?filekey=${fileKey}",
                BizHttpHeader.makeHeader(), BizHttpMethod.GET
            ).toOKResult()
        }
    }

}
