/*
 * Wraps report queries: each call posts a JSON object or a map to a relative /api/teapi path
 * through postBizURIRequest2, inside taskRequest.request with a BizServiceTask. The overload that
 * takes a report code and slices packs them under reportcode and slices, then calls the JsonObject
 * overload.
 */
package com.ixrenix.apaas.service.business

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest

/**
 * 	查询接口
 */
object ReportAPIRequest {

    /*获取报表数据*/
    fun getReportData(taskRequest: BizTaskRequest, reportCode: String, slices: JsonArray): BizHttpOKResult {

        val param = JsonObject()
        param.addProperty("reportcode", reportCode)
        param.add("slices", slices)

        return getReportData(taskRequest, param)
    }

    /*获取报表数据*/
    fun getReportData(taskRequest: BizTaskRequest, data: JsonObject): BizHttpOKResult {

        return taskRequest.request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/teapi/report/biengine/report", data)
        }
    }

    /*初始化报表条件*/
    fun getReportCondition(taskRequest: BizTaskRequest, paramCode: String): BizHttpOKResult {

        // The parameter code is sent as the single paramcode entry of the body.
        val param = mapOf("paramcode" to paramCode)
        return taskRequest.request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/teapi/report/biengine/report/initparam", param)
        }
    }

    /*获取报表配置文件*/
    fun getReportFragments(taskRequest: BizTaskRequest, codes: Array<String>): BizHttpOKResult {

        // The whole codes array goes under one codes key, so several protocol fragments are
        // requested in a single call.
        val param = mapOf("codes" to codes)
        return taskRequest.request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/teapi/protocol/uiprotocol/getprotocolfragments", param)
        }
    }
}
