/*
 * Failure to convert response data into the expected form, carrying a message from the caller and
 * an optional cause. Only the request url, the headers and the status code are kept. The response
 * body is not read here.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Response

/**
 * 请求数据转换异常，请求数据格式转换
 * @param message 异常信息
 * @param response 服务器响应
 * @param cause 抛出异常
 */
class BizHttpDataAsException(message: String, response: Response, cause: Throwable? = null) : Exception(message, cause), BizHttpException {
    private val url: String
    private val header: String
    private val code: String

    init {
        val request = response.request
        this.url = request.url.toString()
        this.header = request.headers.toString()
        // The status code is stored as text, for example "200", so it fits the string map used by
        // toString.
        this.code = response.code.toString()
    }

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url,
                "header" to header,
                "code" to code
            )
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
