/*
 * Wraps workflow HTTP endpoints as plain functions. Each one asks the given BizTaskGroup for a
 * BizServiceTask and posts a body to a fixed path with postBizURIRequest2, returning the resulting
 * BizHttpOKResult to the caller. The object holds no state of its own, so the caller supplies the
 * task group on every call.
 */
package com.ixrenix.apaas.engine.newapproval.network

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ApprovalAPIRequest {
    /**
     * The body defaults to an empty map, so callers can omit it when no filter parameters are
     * needed.
     */
    fun getFlowCategoryDetail(taskGroup: BizTaskGroup, body: Map<String, String> = mapOf()): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            // The labelled return gives the lambda's value back to request, which then becomes
            // this function's result.
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getflowcategorydetail", body)
        }
    }

    fun deleteDraft(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/batchDelete",body)
        }
    }

    fun getMyProcessCount(taskGroup: BizTaskGroup): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            // This endpoint takes no parameters, so an empty string is posted as the body instead
            // of a map.
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getmyprocesscount", "")
        }
    }

    fun getMyProcessList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) {
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getmyprocesslist", body)
        }
    }

    fun getFlowStepDetail(taskGroup: BizTaskGroup, body:Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getflowstepdetail", body)
        }
    }

    fun predictNextStepInfo(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/predictnextstepinfo",body)
        }
    }

    fun getFallbackNodeList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getfallbacknodelist",body)
        }
    }

    fun getFallbackNodeDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/getfallbacknodedetail",body)
        }
    }

    fun preAddFlow(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            return@request it.postBizURIRequest2("/api/teapi/workflow/flow/preaddflow",body)
        }
    }

    fun getMenList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class){
            // Unlike the other paths, which sit under workflow/flow, this one is a dy-biz path
            // whose segments are fixed here.
            return@request it.postBizURIRequest2("/api/teapi/dy-biz/1039104191773151331/6666666666668888",body)
        }
    }

}
