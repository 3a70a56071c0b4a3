package com.ixrenix.apaas.servicese.bizhttp

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDNSException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Call

/**
 * One request in flight: waitForResponse runs it on the calling thread, cancel aborts it.
 */
class BizHttpTask(private val call: Call) {

    fun waitForResponse(): BizHttpResponse {
        val request = call.request()
        try {
            return BizHttpResponse(call.execute())
        } catch (ex: Exception) {
            throw when {
                call.isCanceled() -> BizHttpCancelException(request)
                ex is UnknownHostException -> BizHttpDNSException(request, ex)
                ex is SocketTimeoutException -> BizHttpTimeoutException(request, ex)
                ex is ConnectException -> BizHttpConnectException(request, ex)
                else -> BizHttpRequestException(request, ex)
            }
        }
    }

    fun cancel() {
        call.cancel()
    }

    /** Sends the request on OkHttp's own threads; the handler gets the response or the failure. */
    fun start(handler: (Call, BizHttpResponse?, Exception?) -> Unit) {
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: java.io.IOException) = handler(call, null, e)
            override fun onResponse(call: Call, response: okhttp3.Response) = handler(call, BizHttpResponse(response), null)
        })
    }
}
