/*
 * Callback that opens the login screen from the given activity; KickOutExecutor calls it.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.kickout

import android.app.Activity

fun interface LoginNavigator {
    fun navigateToLogin(activity: Activity)
}
