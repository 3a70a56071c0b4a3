/*
 * Fetches offline data from the business server: requestOfflineDataList issues a plain GET for the
 * list, while requestOfflineData posts the parameter array with tracing. The latter opens a
 * thread-local FlyEye span, sends its trace and span ids in B3 headers, and records the url,
 * headers and params on it. In finally it pops and ends the span, and on failure it marks the span
 * as an error before rethrowing.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal

object OfflineDataAPIRequest {
    fun requestOfflineDataList(taskGroup: BizTaskGroup): BizHttpOKResult {
        val result = taskGroup.request(BizServiceTask::class) {
            it.getBizURIRequest2(uri = "/api/teapi/offline/getlist")
        }

        return result
    }

    fun requestOfflineData(
        taskGroup: BizTaskGroup,
        params: Array<Map<String, String>>,
    ): BizHttpOKResult {
        val rootSpan = FlyEye.makeThreadLocalSpan("requestOfflineData")?.pushThreadLocal()

        try {
            val url = "${BizHttpAddress.bizEndpoint}/api/teapi/offline/getdata"
            // toMutableMap gives a separate map that can take the extra trace headers.
            val header = BizHttpHeader.makeHeader().toMutableMap()
            // If no span was made, both B3 headers are sent as empty strings.
            header["X-B3-TraceId"] = rootSpan?.traceId.orEmpty()
            header["X-B3-ParentSpanId"] = rootSpan?.spanId.orEmpty()

            rootSpan?.apply {
                setAttribute("url", url)
                setAttribute("header", header)
                setAttribute("params", params)
            }

            val result = taskGroup.request(BizServiceTask::class) {
                it.sendHttpRequest(
                    url,
                    header, BizHttpMethod.POST,
                    params
                ).toOKResult()
            }

            return result
        } catch (err: Exception) {
            rootSpan?.recordException(err)?.setErrorStatus()
            throw err
        } finally {
            rootSpan?.popThreadLocal()?.end()
        }
    }
}
