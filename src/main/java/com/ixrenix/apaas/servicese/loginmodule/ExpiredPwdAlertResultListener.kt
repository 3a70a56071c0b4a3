/*
 * Turns a TipDialog button press into a Boolean for a suspended caller: the positive button gives
 * false and then runs the expired-password handler, and any other button gives true.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.widget.TipDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ExpiredPwdAlertResultListener(
        private val continuation: Continuation<Boolean>,
        private val expiredPwdHandler: () -> Any
    ) : (TipDialog.ButtonType) -> Unit {

    override fun invoke(type: TipDialog.ButtonType) {
        when (type) {
            TipDialog.ButtonType.POSITIVE -> {
                // Each press resumes the continuation, so this listener must be invoked at most
                // once.
                continuation.resume(false)
                expiredPwdHandler.invoke()
            }
            TipDialog.ButtonType.NEGATIVE ->
                continuation.resume(true)
            else ->
                continuation.resume(true)
        }
    }
}
