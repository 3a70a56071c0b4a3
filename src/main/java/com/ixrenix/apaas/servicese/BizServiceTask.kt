/*
 * Runs business HTTP calls as a cancellable task within a BizTaskGroup. Each call may first
 * refresh the auth token through the group, then sends the request. The request handle is stored
 * in `task` under a lock on this object, and the thread then blocks on `waitForResponse`.
 * `cancel()` takes the same lock, so a cancel either stops a request that has not started, by
 * throwing `BizTaskCancelException`, or aborts the request that is already in flight.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpResponse
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.refreshtoken.RefreshToken

class BizServiceTask(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {

    /**
     * Handle of the most recent request started by this task; `cancel()` aborts whatever it holds
     * at that moment.
     */
    var task: BizHttpTask? = null
    @Deprecated("Deprecated")
    private fun postBizURIRequestOriResult(uri: String, body: Any?): BizHttpResponse {
        //自动刷新token
        //认证不进行token刷新
        if(!uri.contains("unbind")
            && !uri.contains("/api/auth/login")
            && !uri.contains("/api/auth/smscode")
            && !uri.contains("/api/auth/smslogin")
            && !uri.contains("/api/auth/pwd")){
            // The refresh runs as a nested request on the same task group. The string it returns
            // is discarded on this path.
            if(RefreshToken.isNeedRefreshToken()){
                bizTaskGroup.request<RefreshToken,String>(RefreshToken::class){ rt->
                    rt.refreshToken()
                }
            }
        }
        // Checking `isCanceled` and assigning `task` under one lock means a concurrent `cancel()`
        // either runs first, so this throws, or runs after, so it sees the new task and cancels
        // it.
        synchronized(this) {
            if (isCanceled) {
                throw BizTaskCancelException()
            } else {
                task = BizHttpRequest.postBizURIRequest(uri, body)
            }
        }
        // The wait happens outside the lock so that `cancel()` can take the lock and abort the
        // request while this thread is blocked.
        return task!!.waitForResponse()
    }

    @Deprecated("使用postBizURIRequest2")
    fun postBizURIRequest(uri: String, body: Any): BizNoErrResult {
        return postBizURIRequestOriResult(uri, body).toNoErrResult()
    }

    @Deprecated("Deprecated")
    private fun getBizURIRequestOriResult(uri: String): BizHttpResponse {
        //自动刷新token
        if(RefreshToken.isNeedRefreshToken()){
           bizTaskGroup.request<RefreshToken,String>(RefreshToken::class){ rt->
               rt.refreshToken()
           }
        }
        synchronized(this) {
            if (isCanceled) {
                throw BizTaskCancelException()
            } else {
                task = BizHttpRequest.getBizURIRequest(uri)
            }
        }

        return task!!.waitForResponse()
    }

    @Deprecated("使用getBizURIRequest2")
    fun getBizURIRequest(uri: String): BizNoErrResult {
        return getBizURIRequestOriResult(uri).toNoErrResult()
    }

    /**
     * Uses the default header set from `BizHttpHeader.makeHeader()`.
     */
    fun postBizURIRequest2(uri: String, body: Any?) : BizHttpOKResult  = postBizURIRequest(uri, BizHttpHeader.makeHeader(), body)

    fun postBizURIRequest(uri: String, header: Map<String, String>, body: Any?) : BizHttpOKResult {
        // Plain string concatenation, so the slash between endpoint and path must come from one of
        // the two strings.
        val url = BizHttpAddress.bizEndpoint + uri
        return sendHttpRequest(url, header, BizHttpMethod.POST, body).toOKResult()
    }

    fun getBizURIRequest2(uri: String): BizHttpOKResult {
        val url = BizHttpAddress.bizEndpoint + uri
        return sendHttpRequest(url, BizHttpHeader.makeHeader(), BizHttpMethod.GET).toOKResult()
    }

    /**
     * Unlike `getBizURIRequest2`, the argument is used as the full URL and no endpoint is
     * prefixed.
     */
    fun getBizURICustomRequest2(uri: String): BizHttpOKResult {
        return sendHttpRequest(uri, BizHttpHeader.makeHeader(), BizHttpMethod.GET).toOKResult()
    }

    /**
     * `updateHeader` runs before the lock because a token refresh can block for a whole nested
     * request.
     */
    fun sendHttpRequest(url: String, header: Map<String, String>, method: BizHttpMethod, body: Any? = null): BizHttpResponse {
        val newHeader = updateHeader(url, header)
        synchronized(this) {
            if (isCanceled) {
                throw BizTaskCancelException()
            } else {
                task = BizHttpRequest.sendBizHttpRequest(url, newHeader, method, body)
            }
        }
        return task!!.waitForResponse()
    }

    /**
     * Matching is a substring test on the full URL, so any URL containing one of these auth paths
     * skips the refresh. The token is replaced only when the header already has a "token" key and
     * a refresh is due. A copy is returned so the caller's map stays unchanged. For example, a
     * refresh returning "T2" turns {token=T1} into a new map {token=T2}.
     */
    private fun updateHeader(uri: String, oldHeader: Map<String, String>): Map<String, String> {
        //自动刷新token
        //认证不进行token刷新
        if(!uri.contains("unbind")
            && !uri.contains("/api/auth/login")
            && !uri.contains("/api/auth/smscode")
            && !uri.contains("/api/auth/smslogin")
            && !uri.contains("/appRegister/registerByPhone")
            && !uri.contains("/appRegister/getTenantTrialRegisterInfo")
            && !uri.contains("/api/auth/pwd")) {
            if (oldHeader.containsKey("token")) {
                if (RefreshToken.isNeedRefreshToken()) {
                    val refreshToken = bizTaskGroup.request<RefreshToken, String>(RefreshToken::class) { rt ->
                        rt.refreshToken()
                    }
                    val newHeader = oldHeader.toMutableMap()
                    newHeader["token"] = refreshToken
                    return newHeader
                }
            }
        }

        return oldHeader
    }

    /**
     * Sets the flag before cancelling, so any later send attempt on this task throws instead of
     * starting a request.
     */
    override fun cancel() {
        synchronized(this) {
            isCanceled = true
            task?.cancel()
        }
    }

}
