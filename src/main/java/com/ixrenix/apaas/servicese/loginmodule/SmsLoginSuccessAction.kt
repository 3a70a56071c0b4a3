/*
 * Reports a successful SMS login: run passes completionHandler a noError BizResult and ignores the
 * Int it returns.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizResult

class SmsLoginSuccessAction(
    private val completionHandler: (BizResult<Map<String, Any>>) -> Int
) {

    fun run() {
        this.completionHandler.invoke(BizResult(BizResult.noError))
    }
}
