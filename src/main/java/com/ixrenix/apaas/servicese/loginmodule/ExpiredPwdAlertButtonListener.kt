/*
 * Runs the expired-password handler when a TipDialog reports its positive button and ignores every
 * other button type.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.widget.TipDialog

internal class ExpiredPwdAlertButtonListener(
    private val expiredPwdHandler: () -> Any
) : (TipDialog.ButtonType) -> Unit {

    override fun invoke(type: TipDialog.ButtonType) {
        if (type == TipDialog.ButtonType.POSITIVE) {
            expiredPwdHandler.invoke()
        }
    }
}
