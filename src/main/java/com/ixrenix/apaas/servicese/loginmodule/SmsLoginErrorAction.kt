/*
 * Reports a failed SMS login: run passes completionHandler an anyError BizResult carrying the
 * nullable exception.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

class SmsLoginErrorAction(
    private val completionHandler: (BizResult<Map<String, Any>>) -> Int,
    private val exp: Exception?
) {

    fun run() {
        this.completionHandler.invoke(BizResult(BizResult.anyError, exp))
    }
}
