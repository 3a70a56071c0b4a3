/*
 * Clears app-level user state on logout or kickout, in order: unread-message observers, the stored
 * agreement flag, then the push user. Errors from the first and last steps are caught.
 */
package com.ixrenix.apaas.app

import android.content.Context
import com.ixrenix.apaas.app.jpush.JPush
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.utils.SPUtils

/**
 * 用户登出 / 被踢线后的应用级清理。
 */
object AppLogoutTeardown {

    fun execute(context: Context) {
        // 移除消息未读中心的所有观察者
        try {
            MessageUnReadCenter.removeAllObserver()
        } catch (e: Exception) {
            // Printing instead of rethrowing lets teardown carry on to the flag reset and push
            // logout.
            e.printStackTrace()
        }
        // 清除用户协议同意标记，并注销推送用户
        SPUtils.putBoolean(context, "apaas_login_module", "user_agreed", false)
        try {
            JPush.onUserLoginOut()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
