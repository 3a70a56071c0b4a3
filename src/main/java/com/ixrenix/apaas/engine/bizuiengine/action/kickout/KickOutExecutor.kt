/*
 * Handles a forced sign-out: it shows one non-cancellable error dialog, and when its button is
 * pressed it notifies the server in the background, clears local login state and asks the
 * registered LoginNavigator to open login. A volatile flag stops repeated triggers from stacking
 * dialogs.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.kickout

import android.app.Activity
import android.util.Log
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object KickOutExecutor {

    /**
     * SupervisorJob keeps one failed server notification from cancelling the scope for later
     * kick-outs.
     */
    private val kickScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @Volatile
    private var kicking = false

    fun execute(activity: Activity, message: String) {
        // 防并发：防止多个请求同时触发多次弹窗/登出
        if (kicking || !BizContext.isLogined) return
        // The flag is set before the dialog shows and cleared only at the end of the button
        // callback, so calls in between return early.
        kicking = true

        TipDialog.showError(activity, message, false, translate("退出")) {
            // The token is captured before clearToken below, so the background notification still
            // sends the old token.
            val token = TokenStore.token
            kickScope.launch(Dispatchers.IO) {
                try {
                    LoginOperation.notifyServerOnKicked(token)
                } catch (e: Exception) {
                    Log.d("KickoutLogout", "被挤下线:通知服务端异常 ${e.javaClass.simpleName}: ${e.message}", e)
                }
            }

            try {
                LoginOperation.forceLogoutIfNeed()
                TokenStore.clearToken()
                LoginOperationConst.clearAutoLogin()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            LoginNavigatorHolder.get()?.navigateToLogin(activity)
            kicking = false
        }
    }
}
