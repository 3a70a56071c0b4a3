/*
 * Sends one module API request inside a Dispatcher.thread block. It resolves the module's first
 * navigation node and the API index for the tag, keeps only the query and body keys that index
 * declares, and builds the URL and method. It then sends through BizHttpRequest and maps responses
 * keyed in different ways onto one code, data and message for complete. A code of -2 means the
 * call could not be resolved or parsed, and -1 means a BizHttpException.
 */
package com.ixrenix.smart.widget.spu.http

import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.isEmptyStr
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation
import java.net.URLEncoder

object Http {

    /**
     * PaaS 风格API请求
     *
     * @param moduleKey     模块Key
     * @param apiTag        SPU API tag
     * @param query         查询参数
     * @param body          转载数据
     * @param complete      请求结果回调
     */
    fun apiRequest(
        moduleKey: String,
        apiTag: String,
        query: Map<String, Any>?,
        body: Map<String, Any>?,
        complete: (code: Int, data: Any?, msg: String) -> Unit
    ) {

        Dispatcher.thread {
            // Only element 0 of the nodes is used, both for the version and for the host.
            val moduleNodes = ModuleNavigation.getNavigationNode(moduleKey)

            if (moduleNodes.isEmpty()) {
                complete(-2, null, "")
                return@thread
            }

            val moduleVersion = moduleNodes[0].moduleversion
            val apiIndex = ModuleNavigation.getApiIndex(moduleKey, moduleVersion, apiTag)

            // No index for this tag returns -2 without sending anything.
            if (apiIndex == null) {
                complete(-2, null, "")
                return@thread
            }

            val processedQuery: MutableMap<String, Any> = query?.toMutableMap() ?: mutableMapOf()
            val filteredQuery: MutableMap<String, Any> = mutableMapOf()

            // If the caller passes {id=5, x=1} and the index declares only id, the query keeps
            // id=5. Declared keys that the caller did not pass are dropped, and if request is null
            // nothing is kept.
            apiIndex.request?.query?.forEach {
                if (!it.key.isNullOrEmpty()) {
                    processedQuery[it.key]?.let { v -> filteredQuery[it.key!!] = v }
                }
            }

            val processedBody: MutableMap<String, Any> = body?.toMutableMap() ?: mutableMapOf()
            val filteredBody: MutableMap<String, Any> = mutableMapOf()

            // The body is filtered the same way, so a null request sends an empty body.
            apiIndex.request?.body?.forEach {
                if (!it.key.isNullOrEmpty()) {
                    processedBody[it.key]?.let { v -> filteredBody[it.key!!] = v }
                }
            }

            // For example, {a=1, b="x y"} becomes "a=1&b=x+y". Keys and values are URL-encoded
            // (UTF-8) from their toString.
            val queryString =
                filteredQuery.map { (key, value) -> "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}" }.joinToString("&")

            // Only "post" in any letter case gives POST. Every other method string falls back to
            // GET.
            val method =
                if (apiIndex.method.lowercase() == "post") BizHttpMethod.POST else BizHttpMethod.GET

            // An empty node address falls back to the business host of the last logged-in
            // enterprise.
            val host = if (moduleNodes[0].address.isEmpty()) {
                UserInfoDB.getLastLoginEntInfo().business
            } else {
                moduleNodes[0].address
            }

            // Host plus module key "m", version "1.0", path "/list" and the filtered query gives
            // host/api/m/1.0/list?id=5. The path is appended as is, so it supplies its own leading
            // slash.
            val url = "$host/api/$moduleKey/$moduleVersion${apiIndex.path}" +
                    (if (queryString.isEmpty()) "" else "?$queryString")

            // These defaults reach complete unchanged only when an exception is thrown before
            // resultCode is assigned, and the catch then overwrites code and message.
            val headers = BizHttpHeader.makeHeader()
            var resultCode = -1
            var resultData: Any? = ""
            var resultMsg = ""

            try {
                val httpResult = BizHttpRequest.sendBizHttpRequest(
                    url,
                    headers,
                    method,
                    filteredBody
                ).waitForResponse().toOKResult().dataRespMap()

                // 返回码为空串时视为成功
                resultCode = if (httpResult.containsKey("error_code")) {
                    // error_code takes precedence over code. A Long is narrowed to Int, and a
                    // value of any other type than Long or Int fails the cast, which the catch
                    // reports as -2.
                    val code = httpResult["error_code"]!!
                    if (!code.isEmptyStr()) {
                        if (httpResult["error_code"] is Long) {
                            (httpResult["error_code"] as Long).toInt()
                        } else {
                            httpResult["error_code"] as Int
                        }
                    } else {
                        200
                    }
                } else if (httpResult.containsKey("code")) {
                    val code = httpResult["code"]!!
                    if (!code.isEmptyStr()) {
                        if (httpResult["code"] is Long) {
                            (httpResult["code"] as Long).toInt()
                        } else {
                            httpResult["code"] as Int
                        }
                    } else {
                        200
                    }
                } else {
                    -2
                }

                // resp_data takes precedence over data. When neither key is present, the data is
                // an empty string.
                resultData = if (httpResult.containsKey("resp_data")) {
                    httpResult["resp_data"]
                } else if (httpResult.containsKey("data")) {
                    httpResult["data"]
                } else {
                    ""
                }

                // When a msg key is present, error_msg is not consulted, even if msg is not a
                // String and yields "".
                resultMsg = if (httpResult.containsKey("msg")) {
                    httpResult["msg"] as? String ?: ""
                } else {
                    httpResult["error_msg"] as? String ?: ""
                }
            } catch (e: Exception) {
                // The module key and API tag are attached to the logged stack trace.
                e.printStackTraceAndLog(
                    mutableMapOf(
                        "moduleKey" to moduleKey,
                        "apiTag" to apiTag
                    )
                )
                when (e) {
                    is BizHttpException -> {
                        resultCode = -1
                        resultMsg = "网络异常"

                    }
                    else -> {
                        // Anything else, including parse and cast failures, is reported as -2 with
                        // the exception's message, or "" when it has none.
                        resultCode = -2
                        resultMsg = e.message ?: ""
                    }
                }
            }

            // This is reached after both success and caught failure, with whichever values were
            // set.
            complete(resultCode, resultData, resultMsg)
        }
    }
}
