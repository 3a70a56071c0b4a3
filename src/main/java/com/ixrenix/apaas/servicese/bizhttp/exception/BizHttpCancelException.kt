/*
 * Cancellation of an HTTP request, typed both as a task cancellation and as a CancelException, so
 * a handler for either type catches it. When built from a Request it records the url and headers.
 * When built from a message only, both stay empty in toString.
 */
package com.ixrenix.apaas.servicese.bizhttp.exception

import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.utils.exception.toString
import okhttp3.Request

/**
 * 请求被取消的异常
 * @param message 异常信息
 */
class BizHttpCancelException(message: String = "取消请求") : BizTaskCancelException(message), BizHttpException,
    CancelException {
    private var url = ""
    private var header = ""

    // 按请求构造时记录请求地址和请求头
    constructor(request: Request) : this() {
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
