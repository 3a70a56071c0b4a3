/*
 * Holds the login-mode constants and a check for an 11-digit mobile number.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.util.Log
import java.util.regex.Matcher
import java.util.regex.Pattern

object LoginDataUtil {

    //使用密码登录
    const val LOGIN_BY_PSW = 1

    //使用验证码登录
    const val LOGIN_BY_SMS = 2

    // 校验手机号
    fun isMobileNumber(mobile: String): Boolean {
        Log.d("mobile: ", "校验手机号")
        // Any length other than 11 is rejected before the regex runs; for example, 13812345678
        // passes, while 12812345678 fails on its second digit.
        if (mobile.length != 11) {
            return false
        }

        val regex = "^(1[3-9])\\d{9}$"
        val p: Pattern = Pattern.compile(regex)

        val m: Matcher = p.matcher(mobile)
        println("校验结果---" + m.matches() + "---")
        return m.matches()

    }

}
