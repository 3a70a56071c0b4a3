/*
 * Response that yields no usable business data or business code. The constructor records the
 * request url, the headers and the status code, and reads the body as text. toString then reports
 * all four, with the default Exception text as a fallback if formatting throws.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Response

/**
 * 服务器响应无法给出业务数据或无业务码
 * @param response 服务器响应
 * @param cause 抛出异常
 */
class BizHttpResponseException(response: Response, cause: Throwable? = null) : Exception("网络请求失败，数据无法被解析", cause), BizHttpException {
    private val url: String
    private val header: String
    var code: String = ""
        private set
    private var body: String = ""
    init {
        val request = response.request
        this.url = request.url.toString()
        this.header = request.headers.toString()
        this.code = response.code.toString()
        // The body read is wrapped, so a read that throws yields an empty string instead of
        // escaping the constructor. A successful read consumes the body.
        body = try { response.body?.string() ?: "" } catch (e: Exception){ e.printStackTrace();"" }
    }

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url,
                "header" to header,
                "code" to code,
                "body" to body
            )
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
