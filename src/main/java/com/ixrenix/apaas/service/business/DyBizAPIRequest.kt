/*
 * Builds and sends dynamic business HTTP requests, each run inside taskRequest.request with a
 * BizServiceTask. The two traced operations first open a thread-local FlyEye span and copy its
 * trace and span ids into B3 headers. They record the url, headers and params on the span, mark
 * and rethrow any exception, and end the span in finally. The other operations post either to a
 * relative business path or to the ipaas address of the last logged-in enterprise.
 */
package com.ixrenix.apaas.service.business

import android.net.Uri
import android.text.TextUtils
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB

/**
 * 	业务模型http请求接口
 */
object DyBizAPIRequest {

    /**
     * 	动态业务请求
     */
    fun dyBizOperation(taskRequest: BizTaskRequest, modelCode: String, logicCode: String, body: Any): BizHttpOKResult {
        // Delegates with an empty pageCode, so the pagecode header is still sent, but with an
        // empty value.
        return dyBizOperation(taskRequest, "", modelCode, logicCode, body)
    }

    /**
     * 	动态业务请求
     */
    fun dyBizOperation(
        taskRequest: BizTaskRequest,
        pageCode: String,
        modelCode: String,
        logicCode: String,
        body: Any
    ): BizHttpOKResult {

        // The span may be null, so every use below is null-safe and the B3 headers fall back to
        // empty strings.
        val sender = FlyEye.makeThreadLocalSpan("dyBizOperation")
        try {
            // For example, modelCode order and logicCode save give endpoint +
            // /api/teapi/dy-biz/order/save; the codes are inserted as they are, with no encoding.
            val url = BizHttpAddress.bizEndpoint + "/api/teapi" + "/dy-biz/${modelCode}/${logicCode}"
            val h = BizHttpHeader.makeHeader().toMutableMap().apply {
                put("pagecode", pageCode)
                put("X-B3-TraceId", sender?.traceId ?: "")//traceId
                put("X-B3-ParentSpanId", sender?.spanId ?: "")//spanId
            }
            sender?.setAttribute("url",url)
            sender?.setAttribute("header",h)
            sender?.setAttribute("params",body)


            return taskRequest.request(BizServiceTask::class) {
                it.sendHttpRequest(url, h, BizHttpMethod.POST, body).toOKResult()
            }
        }
        catch(e: Exception) {
          // The failure is recorded on the span and then rethrown unchanged, so callers still see
          // the original exception.
          sender?.recordException(e)?.setErrorStatus()
            throw e
        }
        finally {
            sender?.end()
        }
    }

    /**
     * 	动态业务请求-allin 接口
     */
    fun dyBizAllinOperation(taskRequest: BizTaskRequest, body: Any): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/teapi/dy-biz-allin", body)
        }
    }

    /**
     * 	动态业务事件触发
     */
    fun dyBizPublishEventOperation(taskRequest: BizTaskRequest, logicName: String, body: Any): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class) {
            // logicName is appended right after /api/openapi with no separator, so any slash must
            // come from logicName itself.
            return@request it.sendHttpRequest(
                UserInfoDB.getLastLoginEntInfo().ipaas + "/api/openapi" + logicName,
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST,
                body
            ).toOKResult()
        }
    }

    /**
     * 	动态业务获取事件触发后的返回结果
     */
    fun dyBizGetEventOperation(taskRequest: BizTaskRequest, dynamicId: String): BizHttpOKResult {
        return taskRequest.request(BizServiceTask::class) {
            val url = UserInfoDB.getLastLoginEntInfo().ipaas + "/api/openapi/getEventResult"
            // The stored event result is identified only by the dynamicid key.
            val params = HashMap<String, Any>()
            params["dynamicid"] = dynamicId
            return@request it.sendHttpRequest(
                url,
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST,
                params
            ).toOKResult()
        }
    }

    /**
     * 	动态业务通用请求接口（get 拼接参数到 url，其他方式 post）
     */
    fun dyBizGetOperation(
        taskRequest: BizTaskRequest, pageCode: String, requsetMethod: String,
        params: Map<*, *>, urlstr: String
    ): BizHttpOKResult {
        val sender = FlyEye.makeThreadLocalSpan("dyBizGetOperation")
        try {
            val url = StringBuilder()
            // An empty urlstr leaves the builder empty, so the result can be a bare query string.
            if (!TextUtils.isEmpty(urlstr)) {
                url.append("${urlstr}")
            }

            // Only get requests build a query string; for any other method, params go out
            // unchanged as the POST body.
            if (params.isNotEmpty() && requsetMethod == "get") {
                var isFirst = true

                params.entries.forEach {
                    // Only entries whose value is itself a Map are flattened; their inner pairs
                    // become query parameters, and other top-level entries are skipped. For
                    // example, {q: {a: 1, b: x}} on /list gives /list?a=1&b=x.
                    if (it.value is Map<*, *>) {
                        (it.value as Map<*, *>).map { param ->
                            if (isFirst && !url.contains("?")) {
                                isFirst = false
                                // The first pair uses ? only if urlstr has no query yet; otherwise
                                // every pair uses &. Keys and values go through Uri.encode.
                                url.append("?${Uri.encode(param.key.toString())}=${Uri.encode(param.value.toString())}")
                            } else {
                                url.append("&${Uri.encode(param.key.toString())}=${Uri.encode(param.value.toString())}")
                            }
                        }
                    }
                }
            }

            val h = BizHttpHeader.makeHeader().toMutableMap().apply {
                put("pagecode", pageCode)
                put("X-B3-TraceId", sender?.traceId ?: "")//traceId
                put("X-B3-ParentSpanId", sender?.spanId ?: "")//spanId
            }

            sender?.setAttribute("url",url)
            sender?.setAttribute("header",h)
            sender?.setAttribute("params",params)

            return taskRequest.request(BizServiceTask::class) {
                return@request if (requsetMethod == "get") {
                    // This branch passes only the URL string; the header map h is used only on the
                    // POST branch.
                    it.getBizURICustomRequest2(url.toString())
                } else {
                    it.sendHttpRequest(url.toString(), h, BizHttpMethod.POST, params).toOKResult()
                }
            }
        }
        catch(e: Exception) {
            sender?.recordException(e)?.setErrorStatus()
            throw e
        }
        finally {
            sender?.end()
        }
    }
}
