/*
 * Captures request and response text for selected OkHttp calls into a `Body` tag carried by the
 * request. A call is captured when its status is not 200 or its URL matches one of the predicates
 * registered in the companion's process-wide list. Request text is copied only for non-200
 * responses. The response body is drained into memory and then rebuilt, so downstream readers
 * still get the full bytes.
 */
package com.ixrenix.apaas.servicese.bizhttp

import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * 网络请求拦截
 */

class BizHttpInterceptor : Interceptor {
    private val UTF8 = Charset.forName("UTF-8")

    companion object {
        // Shared by all interceptor instances; with no predicates registered, only non-200
        // responses are captured.
        private val interceptorUris: MutableList<(String)->Boolean> = mutableListOf()
        fun setInterceptorUri(match: (String)->Boolean){
            interceptorUris.add(match)
        }
        fun isMatcn(url: String): Boolean {
            return interceptorUris.any { it(url) }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url.toString()
        // Lets the handler tell a failure while draining the body, which closes the response and
        // rethrows, from other failures, which return the response unchanged.
        var readingBody = false
        var response = chain.proceed(chain.request())
        val code = response.code
        val isSpecialUrl = BizHttpInterceptor.interceptorUris.any { it(url) }
        // For example, a 404 on any URL captures both texts, while a 200 on a matched URL captures
        // only the response.
        if (code !=200 || isSpecialUrl){
            try {
                var responseBody: ResponseBody? = response.body
                val body: Body? = chain.request().tag(Body::class.java)
                // Only calls built with a `Body` tag under `Body::class.java` are captured; any
                // other call passes through untouched.
                if (responseBody == null || body == null){
                    return response
                }
                if (code != 200){
                    var myRequestBody = chain.request().body
                    if (myRequestBody!=null) {
                        val buffer = Buffer()
                        // The request body is written into a separate buffer with its declared
                        // charset, defaulting to UTF-8, so the outgoing request is not altered.
                        myRequestBody.writeTo(buffer)
                        val contentType = myRequestBody.contentType()
                        val charset =
                            contentType?.charset(Charsets.UTF_8)
                                ?: Charsets.UTF_8
                        body?.request = buffer.readString(charset)
                    }
                }
                val source = responseBody.source()
                val buffer = Buffer()
                readingBody = true
                // Reads the whole body into memory, so very large bodies are held in full.
                source.readAll(buffer)
                readingBody = false
                val contentType = responseBody.contentType()
                val charset = contentType?.charset(StandardCharsets.UTF_8) ?: Charsets.UTF_8
                // The clone is decoded so the original buffer keeps its bytes for rebuilding the
                // body below.
                var readString = buffer.clone().readString(charset)
                body?.response = readString
                // The source was drained, so the response is rebuilt from the buffered bytes with the
                // same content type for downstream readers.
                responseBody = buffer.readByteArray().toResponseBody(contentType)
                response = response.newBuilder().body(responseBody).build()
            } catch (e: Exception) {
                if (readingBody) {
                    response.close()
                    throw e
                }
                return response
            }
        }
        return response
    }

    private fun readResponseBody(response: Response): String? {
        try {
            val responseBody = response.body
            if (responseBody == null) return null
            val contentLength = responseBody!!.contentLength()
            return if (!bodyEncoded(response.headers)) {
                val source = responseBody.source()
                source.request(java.lang.Long.MAX_VALUE)
                val buffer = source.buffer
                var charset = UTF8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(UTF8)!!
                }
                if (!isPlaintext(buffer)) {
                    return null
                }
                if (contentLength != 0L) {
                    val clone = buffer.clone()
                    return clone.readString(charset)
                }
                null
            } else {
                null
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Returns true for any `Content-Encoding` other than "identity"; for example, "gzip" returns
     * true and an absent header returns false.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"]
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    /**
     * Checks at most 16 code points within the first 64 bytes. Any ISO control character that is
     * not whitespace yields false, malformed UTF-8 also yields false through the catch, and an
     * empty buffer yields true.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size < 64) buffer.size else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Receives the captured texts; `request` stays empty when the status was 200.
     */
    class Body {
        var request: String = ""
        var response: String = ""
    }

}
