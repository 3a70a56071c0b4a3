/*
 * Sends the user back to the login screen after running the app-wide logout cleanup, so session
 * state is cleared first.
 */
package com.ixrenix.apaas.app

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.LoginNavigator

/**
 * [LoginNavigator] 的实现：先执行 [AppLogoutTeardown]，再跳转到 [LoginActivity]。
 */
class AppLoginNavigator : LoginNavigator {
    override fun navigateToLogin(activity: Activity) {
        AppLogoutTeardown.execute(activity.applicationContext)
        // NEW_TASK with CLEAR_TASK drops the existing task's activities, so Back cannot reach
        // screens from the old session.
        val intent = Intent(activity, LoginActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        activity.startActivity(intent)
    }
}
