/*
 * Exposes each workflow HTTP endpoint as a function that runs one request through the caller's
 * BizTaskGroup and returns its BizHttpOKResult. Every function takes the same path:
 * taskGroup.request is given BizServiceTask's class and a lambda that posts the body to one ApiKey
 * path through postBizURIRequest2. The paths live in a private ApiKey object, so they can only be
 * used from this file. No state is kept between calls; the caller supplies the task group and the
 * request body.
 */
package com.ixrenix.apaas.engine.approval.network

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

object ApprovalAPIRequest {
    /**
     * 获取流程分类详细信息
     */
    fun getFlowCategoryDetail(taskGroup: BizTaskGroup): BizHttpOKResult {
        // Unlike the other functions, this one takes no body and always posts an empty map in its
        // place.
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.FlowCategoryDetail, emptyMap<Any, Any>())
        }
    }

    /**
     * 删除草稿单据
     */
    fun deleteDraft(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // The body is passed on as-is, with no checks made here.
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.DeleteDraft, body)
        }
    }

    /**
     * 获取流程列表信息
     */
    fun getMyProcessList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.getMyProcessList, body)
        }
    }

    /**
     * 获取流程实例节点详细信息
     */
    fun getFlowStepDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.flowStepDetail, body)
        }
    }

    /**
     * 推断下一节点信息
     */
    fun predictNextStepInfo(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.predictNextStepInfo, body)
        }
    }

    /**
     * 获取回退节点列表
     */
    fun getFallbackNodeList(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.getFallbackNodeList, body)
        }
    }

    /**
     * 获取回退节点详细信息
     */
    fun getFallbackNodeDetail(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.getFallbackNodeDetail, body)
        }
    }

    /**
     * 预启动流程
     */
    fun preAddFlow(taskGroup: BizTaskGroup, body: Any): BizHttpOKResult {
        // Like the others, it returns whatever taskGroup.request yields; no parsing or error
        // handling happens in this object.
        return taskGroup.request(BizServiceTask::class) { servicesTask ->
            servicesTask.postBizURIRequest2(ApiKey.preAddFlow, body)
        }
    }
}

/**
 * Each path starts with "/" and carries no host, so postBizURIRequest2 receives only the path part
 * of each URL.
 */
private object ApiKey {

    //获取流程分类详细信息
    const val FlowCategoryDetail = "/api/teapi/workflow/flow/getflowcategorydetail"

    //删除草稿单据
    const val DeleteDraft = "/api/teapi/workflow/flow/batchDelete"

    //获取我的流程实例列表信息
    const val getMyProcessList = "/api/teapi/workflow/flow/getmyprocesslist"

    //获取流程实例节点详细信息
    const val flowStepDetail = "/api/teapi/workflow/flow/getflowstepdetail"

    //推断下一节点信息
    const val predictNextStepInfo = "/api/teapi/workflow/flow/predictnextstepinfo"

    //获取回退节点列表
    const val getFallbackNodeList = "/api/teapi/workflow/flow/getfallbacknodelist"

    //获取回退节点详细信息
    const val getFallbackNodeDetail = "/api/teapi/workflow/flow/getfallbacknodedetail"

    //预启动流程
    const val preAddFlow = "/api/teapi/workflow/flow/preaddflow"
}
