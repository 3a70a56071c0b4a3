/*
 * Turns a server response that carries a business error into an exception. The constructor reads
 * the request url and headers, the status code and the body. It then fills errorCode and errorType
 * from the body's JSON, using fixed fallback texts when the body is empty, cannot be parsed or
 * lacks either key. errorCode also serves as the message, and toString reports all six values.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import java.io.IOException
import okhttp3.Response
import org.json.JSONObject

const val BIZ_ERROR_TYPE_UNDEFINED = "500600999"

/**
 * Normalises error_type to an integer string: 500 or 500.9 give "500" and " 42 " gives "42".
 * "abc", null or any other type give BIZ_ERROR_TYPE_UNDEFINED.
 */
fun parseErrorType(raw: Any?): String {
    return when (raw) {
        is Number -> raw.toInt().toString()
        is String -> raw.trim().toIntOrNull()?.toString() ?: BIZ_ERROR_TYPE_UNDEFINED
        else -> BIZ_ERROR_TYPE_UNDEFINED
    }
}

/**
 * 服务器业务错误异常，由服务器返回错误码
 * @param response 服务器响应
 */
class BizHttpBusinessException @Throws(IOException::class) constructor(response: Response) : Exception(), BizHttpException {
    private val url: String
    private val header: String
    val code: String
    private val body: String
    var errorCode: String = ""
        private set
    var errorType: String = ""
        private set
    override val message: String
        get() = errorCode

    init {
        this.errorCode = ""
        this.errorType = ""

        val request = response.request
        this.url = request.url.toString()
        this.header = request.headers.toString()
        this.code = response.code.toString()
        // OkHttp's string() consumes the body, so it cannot be read again afterwards. An
        // IOException from this read is not caught and leaves the constructor.
        this.body = response.body?.string() ?: ""

        // 使用服务端返回的 error_code/error_type 作为业务错误信息。
        if (body.isNotEmpty()) {
            // These defaults stay in place if the JSON fails to parse or lacks either key.
            this.errorCode = "网络数据无法解析，请联系管理员"
            this.errorType = "500600999"
            try {
                val data = JSONObject(body)
                when {
                    data.has("error_code") && data.has("error_type") -> {
                        // A non-string error_code, such as a number, falls back to the generic
                        // network-error text.
                        this.errorCode = data["error_code"] as? String ?: "网络错误，请联系管理员"
                        this.errorType = parseErrorType(data["error_type"])
                    }
                }
            } catch (e: Exception){ e.printStackTrace() }
        } else {
            this.errorCode = "网络数据为空，请联系管理员"
            this.errorType = "500600999"
        }
    }

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url,
                "header" to header,
                "code" to code,
                "body" to body,
                "errorCode" to errorCode,
                "errorType" to errorType
            )
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
