/*
 * Failure while setting up access to a service. Besides the cause, it keeps only the target url.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.utils.exception.toString

/**
 * 初始化访问服务异常
 * @param url 访问地址
 * @param cause 抛出异常
 */
class BizHttpBuilderException(private val url: String, cause: Throwable) : Exception("初始化访问服务失败", cause), BizHttpException {

    override fun toString(): String {
        return try {
            val info = mapOf(
                "url" to url
            )
            // Passes the url map to the imported toString extension. If that throws, the stack
            // trace is printed and Exception's default text is returned.
            this.toString(info)
        } catch (e: Exception){
            e.printStackTrace()
            super.toString()
        }
    }
}
