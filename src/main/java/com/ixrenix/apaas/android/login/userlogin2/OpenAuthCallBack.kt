/*
 * Agreement callback that, once it fires, starts the stored intent for a result.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.content.Intent
import com.ixrenix.apaas.android.login.userlogin.useragreement.UserAgreementUtil
import com.ixrenix.apaas.servicese.webbrowser.jsbridge.WebAuthLogin

internal class OpenAuthCallBack(
    private val model: FullLoginViewModel,
    private val intent: Intent,
) : UserAgreementUtil.CallBack {
    override fun onCallBack() {
        // The flag is set before the launch, and the WebAuthLogin success request code is passed
        // so the result can be matched.
        model.protocalConfirm = true
        model.activity.startActivityForResult(
            intent,
            WebAuthLogin.SuccessedJumpKey.requestCode
        )
    }
}
