/*
 * General failure while calling a service, wrapping the thrown cause. The request url and headers
 * are copied to strings at construction and passed to the imported toString extension, with the
 * default Exception text as a fallback.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Request

/**
 * 访问服务异常，服务或网络异常
 * @param request 请求
 * @param cause 抛出异常
 */
class BizHttpRequestException (request: Request, cause: Throwable) : Exception("访问服务失败", cause), BizHttpException {
    private val url: String
    private val header: String
    init {
        this.url = request.url.toString()
        this.header = request.headers.toString()
    }

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url,
                "header" to header
            )
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
