/*
 * Keeps three login flags in the boolean preferences file named by name: whether the next start
 * may log in automatically, and whether the ID or the password was marked as reset. Each mark or
 * clear writes through SPHelper with the application context, and each reader falls back to false
 * when nothing was written, so a fresh install reads all three flags as unset.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPHelper

internal class LoginOperationConst {
    companion object {
        private var name = "login"
        private var autoLogin = "autoLogin"
        var positionLogin = "positionLogin"
        private const val verifyID = "verifyID"
        private const val clearPwd = "clearPwd"

        fun markAutoLogin() {
            SPHelper.putBoolean(ApplicationContext.context, name, autoLogin, true)
        }

        fun clearAutoLogin() {
            SPHelper.putBoolean(ApplicationContext.context, name, autoLogin, false)
        }

        fun isAutoLogin(): Boolean {
            return SPHelper.getBoolean(ApplicationContext.context, name, autoLogin, false)
        }

        fun markIDReset(reset: Boolean) {
            SPHelper.putBoolean(ApplicationContext.context, name, verifyID, reset)
        }

        fun isIDReset(): Boolean {
            return SPHelper.getBoolean(ApplicationContext.context, name, verifyID, false)
        }

        fun markPwdReset(clear: Boolean) {
            SPHelper.putBoolean(ApplicationContext.context, name, clearPwd, clear)
        }

        fun isPwdReset(): Boolean {
            return SPHelper.getBoolean(ApplicationContext.context, name, clearPwd, false)
        }
    }
}
