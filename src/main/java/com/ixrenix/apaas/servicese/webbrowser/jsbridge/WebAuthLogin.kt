/*
 * Exposes login methods that a web page calls through JavaScript. Each method runs its body
 * through current, so dialogs and activity calls happen on the main thread while the calling
 * thread waits. On a successful login with nextTo "login", the aPaaS and auth tokens go back to
 * the activity's caller through setResult, and the activity finishes. For other nextTo values,
 * only the auth token is stored in TokenStore. Rejected or failed attempts show an error through
 * TipDialog.
 */
package com.ixrenix.apaas.servicese.webbrowser.jsbridge

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.widget.TipDialog

/**
 * 认证登录
 */
class WebAuthLogin(callback:JSBridge.Callback):JSBridge(callback = callback) {

    //认证成功跳转key
    object SuccessedJumpKey {
        /**
         * resultCode is the code passed to setResult. aPaaSToken and authToken are the Intent
         * extra keys that carry the two tokens.
         */
        val requestCode = 12
        val resultCode = 34
        val aPaaSToken = "aPaaSToken"
        val authToken = "authToken"
    }

    //移动端token
    @JavascriptInterface
    fun getMobileToken():String? {
        return current {
            // An empty stored token reaches JavaScript as null. current also returns null when
            // there is no activity.
            if (TokenStore.token.isNotEmpty()) {TokenStore.token}else{null}
        }
    }

    //第三方登录或第三方认证成功
    @JavascriptInterface
    fun authRequestSuccessed(aPaasToken:String?, authToken:String?, nextTo:String?, param:String?) {
        current {
            val act = callback.activity
            if (act == null) {
                return@current
            }
            if (!param.isNullOrEmpty()) {
                // param is parsed as JSON and only a string "type" field is read. A missing or
                // non-string type becomes "" and takes the general path below. Malformed JSON
                // makes Gson throw, and current catches and prints that exception, so nothing
                // happens.
                val type = (Gson().fromJson(param, Map::class.java)["type"] as? String) ?: ""
                if (type == "ldapLogin") {
                    ladpAuthRequestSuccessed(act, aPaasToken, nextTo)
                    return@current
                }
            }
            // The checks run in this order and stop at the first failure. For example, a stored
            // token plus a non-empty aPaasToken gives "请勿重复登录". No stored token, an empty
            // aPaasToken and nextTo "login" gives "租户认证信息缺失".
            if (authToken.isNullOrEmpty()) {
                TipDialog.showError(act, "第三方认证信息缺失")
                return@current
            }
            if (TokenStore.token.isNotEmpty() && !aPaasToken.isNullOrEmpty()) {
                TipDialog.showError(act, "请勿重复登录")
                return@current
            }
            if (TokenStore.token.isNotEmpty() && nextTo == "login") {
                TipDialog.showError(act, "请勿重复登录")
                return@current
            }
            if (TokenStore.token.isEmpty()) {
                if(aPaasToken.isNullOrEmpty() && nextTo == "login") {
                    TipDialog.showError(act, "租户认证信息缺失")
                    return@current
                }
            }
            // authToken is known to be non-empty here. nextTo "login" returns both tokens and
            // closes the activity. Any other value, including null, only stores authToken.
            if (nextTo == "login") {
                val intent = Intent()
                intent.putExtra(SuccessedJumpKey.aPaaSToken, aPaasToken)
                intent.putExtra(SuccessedJumpKey.authToken, authToken)
                act.setResult(SuccessedJumpKey.resultCode, intent)
                act.finish()
            } else {
                TokenStore.storeAuthToken(authToken)
            }
        }
    }

    /**
     * The LDAP path needs no authToken and sends an empty string in that extra. When nextTo is not
     * "login", it does nothing.
     */
    private fun ladpAuthRequestSuccessed(activity:Activity, aPaasToken:String?, nextTo:String?) {
        if (TokenStore.token.isNotEmpty() && nextTo == "login") {
            TipDialog.showError(activity, "请勿重复登录")
            return
        }
        if (TokenStore.token.isEmpty()) {
            if(aPaasToken.isNullOrEmpty() && nextTo == "login") {
                TipDialog.showError(activity, "租户认证信息缺失")
                return
            }
        }
        if (nextTo == "login") {
            val intent = Intent()
            intent.putExtra(SuccessedJumpKey.aPaaSToken, aPaasToken)
            intent.putExtra(SuccessedJumpKey.authToken, "")
            activity.setResult(SuccessedJumpKey.resultCode, intent)
            activity.finish()
        }
    }

    //第三方登录或第三方认证失败
    @JavascriptInterface
    fun authRequestFailed(code:String?, msg:String?) {
        current {
            val act = callback.activity
            if (act == null) {
                return@current
            }
            // A null code or msg appears as the text "null" in the message.
            TipDialog.showError(act, "$code $msg")
        }
    }
}
