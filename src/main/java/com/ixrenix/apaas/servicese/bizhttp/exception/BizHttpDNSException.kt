/*
 * Failed DNS lookup for a request. The url and headers are copied from the Request as strings at
 * construction, so the exception does not hold the request itself. toString falls back to the
 * default text if formatting fails.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Request

/**
 * DNS解析失败的异常
 * @param cause 抛出异常
 */
class BizHttpDNSException(request: Request, cause: Throwable) : Exception("DNS解析失败", cause), BizHttpException {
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
