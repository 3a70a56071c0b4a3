/*
 * Failure to reach the server for a request. It keeps the request's url and headers alongside the
 * cause so toString can list them. If that formatting throws, the default Exception string is
 * returned instead.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Request

/**
 * 未能连接服务器的异常，服务器或该系统的网络断开连接
 * @param cause 抛出异常
 */
class BizHttpConnectException(request: Request, cause: Throwable) : Exception("无法连接到服务器", cause), BizHttpException {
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
