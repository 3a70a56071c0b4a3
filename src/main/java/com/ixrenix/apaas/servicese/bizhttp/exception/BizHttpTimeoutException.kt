/*
 * Network timeout wrapping the thrown cause, with two constructors. One is built from a Request
 * before any response exists, the other from a Response. toString reports the url, headers and
 * status code, and which side timed out.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Request
import okhttp3.Response

/**
 * 超时异常
 * @param cause 抛出异常
 */
class BizHttpTimeoutException : Exception, BizHttpException {
    private val url: String
    private val header: String
    private val code: String
    private val type: String

    /**
     * Request-side timeout: no status code exists yet, so code is left empty.
     */
    constructor(request: Request, cause: Throwable) : super("网络超时", cause){
        this.url = request.url.toString()
        this.header = request.headers.toString()
        this.code = ""
        this.type = "请求网络超时"
    }
    /**
     * Response-side timeout: the headers are those of the request that produced this response, and
     * code holds the HTTP status.
     */
    constructor(response: Response, cause: Throwable) : super("网络超时", cause){
        this.url = response.request.url.toString()
        this.header = response.request.headers.toString()
        this.code = response.code.toString()
        this.type = "响应网络超时"
    }

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url,
                "header" to header,
                "code" to code,
                "type" to type
            )
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
