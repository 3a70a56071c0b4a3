/*
 * Gives implementers default handlers that report an asynchronous result or failure back to script
 * callbacks. Each handler wraps its work in a UIFlyCodeThreadCallback passed to
 * escapeThread.reenterUIFlyCodeThread, so the FCValue callbacks are called from that callback's
 * run method. A callback is only called when it is non-null and isFunctionValue. completion always
 * receives three arguments: a status, the result and a message.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import android.text.TextUtils
import com.ixrenix.apaas.FCValue
import com.ixrenix.apaas.engine.uiflycode.EscapeThread
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpConnectException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDNSException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpRequestException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpResponseException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.utils.reachable.UnreachableException

interface BasicModelImp {
    /**
     * On success, success receives only result, while completion receives 1, result and null in
     * that order.
     */
    fun successHandler(escapeThread: EscapeThread, result: Any, success: FCValue?, completion: FCValue?) {
        escapeThread.reenterUIFlyCodeThread(object : UIFlyCodeThreadCallback() {
            override fun run(op: UIFlyCodeOperation) {
                try {
                    if (success != null && success.isFunctionValue) {
                        success.callFunction(arrayOf(result))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrowing after logging lets the failure leave run once finally has called
                    // completion, but an exception thrown by completion itself would replace it.
                    throw e
                } finally {
                    // completion is always notified, even when the success callback fails
                    if (completion != null && completion.isFunctionValue) {
                        completion.callFunction(arrayOf(1, result, null))
                    }
                }
            }
        })
    }

    fun failHandler(escapeThread: EscapeThread, e: Exception, fail: FCValue?, completion: FCValue?) {
        escapeThread.reenterUIFlyCodeThread(object : UIFlyCodeThreadCallback() {
            override fun run(op: UIFlyCodeOperation) {
                // For example, a BizHttpTimeoutException with message "timeout" gives fail(800003,
                // "timeout") and then completion(800003, null, "timeout").
                val errorCode = expcetionToCode(e)
                // A null or empty exception message falls back to this fixed default text.
                var errorMessage: String? = "未知异常"
                if (!TextUtils.isEmpty(e.message)) {
                    errorMessage = e.message
                }
                if (fail != null && fail.isFunctionValue) {
                    fail.callFunction(arrayOf(errorCode, errorMessage))
                }
                // completion follows fail without a finally, so an exception thrown by fail stops
                // completion from being called.
                if (completion != null && completion.isFunctionValue) {
                    completion.callFunction(arrayOf(errorCode, null, errorMessage))
                }
            }
        })
    }

    // Maps known network/storage exceptions to error codes; 0 for anything else
    private fun expcetionToCode(exp: Exception?): Int {
        // The branches are checked in order and the first matching type wins, so if one listed
        // type extends another, its position decides the code; a null exp gives 0.
        var errorCode = 0
        if (exp is UnreachableException) {
            errorCode = 800001
        } else if (exp is BizHttpConnectException) {
            errorCode = 800002
        } else if (exp is BizHttpTimeoutException) {
            errorCode = 800003
        } else if (exp is BizHttpDNSException) {
            errorCode = 800006
        } else if (exp is BizHttpBuilderException) {
            errorCode = 801001
        } else if (exp is BizHttpResponseException) {
            errorCode = 801002
        } else if (exp is BizHttpDataAsException) {
            errorCode = 801003
        } else if (exp is BizHttpRequestException) {
            errorCode = 899999
        } else if (exp is OSSCommonException) {
            errorCode = 803000
        }
        return errorCode
    }
}
