/*
 * Wraps the login module's password and SMS-code HTTP calls. Each public method launches a
 * GlobalScope coroutine and calls a private request helper. That helper posts a parameter map to a
 * fixed API path through the shared taskGroup. The method then posts its completion handler onto
 * Dispatchers.Main, with either a noError result carrying the parsed data or an anyError result
 * carrying the caught exception. Every helper goes through the same taskGroup, so cancel() and the
 * reset() calls act on the group used by all of this instance's requests.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 登录与账户操作
 */
class PasswordOperation {
    /**
     * Single group shared by all five request helpers, so its state spans every operation of this
     * instance.
     */
    val taskGroup = BizTaskGroup()

    /**
     * 取消所有请求动作
     */
    fun cancel(){
        taskGroup.cancelAll()
    }

    /**
     * 请求短信验证码
     * @param mobile 手机号
     * @param isForgetPsw 是否为找回密码业务的验证码
     */
    fun getVerifyCode(mobile: String, isForgetPsw: Boolean, completionHandler: (BizResult<String>)->Int){
        // The blocking request runs on the coroutine's default dispatcher, and only the handler
        // call is switched to the main thread.
        GlobalScope.launch {
            try {
                val result = getVerifyCodeRequest(mobile, isForgetPsw)
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, result.dataToString()))
                }
            } catch (e: Exception) {
                // Only the two verify-code methods reset the group on failure, and they do it
                // before the error reaches the handler.
                taskGroup.reset()
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError, e))
                }
            }
        }
    }

    /**
     * 找回账户密码
     * @param phoneNumber 手机号
     * @param vertifyCode 验证码
     * @param newPwd 新密码，为空时不提交
     *
     * 回调结果为密码距离过期剩余天数，返回为空、0 或 null 时为 -1
     */
    fun retrievePassword(phoneNumber: String, vertifyCode: String,  newPwd: String? = null, completionHandler: (BizResult<Int>)->Unit){
        GlobalScope.launch {
            try {
                val result = retrievePasswordRequest(phoneNumber, vertifyCode, newPwd)
                // The JSON value is read through toString, so a JSON null arrives as the text
                // "null".
                val daysRes = result.dataAsJSON()["pwdExpireDays"].toString()
                // For example, "30" gives 30, while "0", "null" or blank all give -1. A
                // non-numeric value makes toInt throw, and the catch below reports that as
                // anyError.
                val days = if (daysRes.isBlank() || "0" == daysRes || "null" == daysRes) -1 else daysRes.toInt()
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, days))
                }
            } catch (e: Exception) {
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError, e))
                }
            }
        }
    }

    /**
     * 更改当前账户密码
     */
    fun changePassword(oldPassword: String, newPassword: String, completionHandler: (BizResult<Map<String, Any>>)->Int){
        // Forwards to the overload with modifyDB set to true.
        changePassword(true, oldPassword, newPassword, completionHandler)
    }

    fun changePassword(modifyDB: Boolean = true, oldPassword: String, newPassword: String, completionHandler: (BizResult<Map<String, Any>>)->Int){
        GlobalScope.launch {
            try {
                // Arguments go new first, then old, matching the helper's parameter order.
                val result = changePasswordRequest(newPassword, oldPassword)
                var pwdExpireDays = "-1"
                // 返回数据为布尔值时没有过期天数
                if (result.data !is Boolean && result.dataAsJSON()["pwdExpireDays"].toString().isNotBlank()) {
                    pwdExpireDays = result.dataAsJSON()["pwdExpireDays"].toString()
                }
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, mapOf("pwdExpireDays" to pwdExpireDays)))
                }
            } catch (e: Exception) {
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError, e))
                }
            }
        }
    }
    /** 修改过期密码 api */
    fun changeExpiredPwd(oldPassword: String, newPassword: String, completionHandler: (BizResult<Map<String, Any>>)->Int){
        GlobalScope.launch {
            try {
                val result = changeExpiredPwdRequest(newPassword, oldPassword)
                // Passed on in string form, and this path has no Boolean check before dataAsJSON.
                val changePwdSuccessRes = result.dataAsJSON()["changePwdSuccess"].toString()
                var pwdExpireDays = "-1"
                // A missing or blank field leaves "-1". Any other text, including "null", is
                // passed through unchanged.
                if (result.dataAsJSON()["pwdExpireDays"].toString().isNotBlank()) {
                    pwdExpireDays = result.dataAsJSON()["pwdExpireDays"].toString()
                }
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, mapOf("changePwdSuccess" to changePwdSuccessRes, "pwdExpireDays" to pwdExpireDays)))
                }
            } catch (e: Exception) {
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError, e))
                }
            }
        }
    }

    /**
     * Requests an SMS code using account credentials and a tenant code rather than a mobile
     * number. It reads the payload with dataAsString from a BizHttpOKResult.
     */
    fun getVerifyCode2(username: String, password: String, encryptpwd: String, tenantCode: String, completionHandler: (BizResult<String>)->Int){
        GlobalScope.launch {
            try {
                val result = getVerifyCodeRequest2(username, password, encryptpwd, tenantCode)
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError, result.dataAsString()))
                }
            } catch (e: Exception) {
                // Same failure handling as getVerifyCode: the group is reset, then the exception
                // is reported.
                taskGroup.reset()
                GlobalScope.launch (Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError, e))
                }
            }
        }
    }

    @Throws(Exception::class)
    private fun changeExpiredPwdRequest(newPassword: String, oldPassword: String) : BizNoErrResult {
        val params = mapOf<String, Any>("newpassword" to newPassword, "oldpassword" to oldPassword)
        return this.taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/changepwd", params) }
    }

    @Throws(Exception::class)
    private fun changePasswordRequest(newPassword: String, oldPassword: String) : BizNoErrResult {
        val params = mapOf<String, Any>("newpassword" to newPassword, "oldpassword" to oldPassword)
        return this.taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/teapi/account/account/changepwd", params) }
    }

    @Throws(Exception::class)
    private fun getVerifyCodeRequest(mobile: String, isForgetPsw: Boolean) : BizNoErrResult {
        // The forgetpassword scope type is sent only for the reset flow. Otherwise just the mobile
        // number is posted.
        val params : Map<String, Any> = if(isForgetPsw){
            mapOf("mobile" to mobile, "scopetype" to "forgetpassword")
        }else{
            mapOf("mobile" to mobile)
        }
        return this.taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/smscode", params) }
    }

    @Throws(Exception::class)
    private fun getVerifyCodeRequest2(username: String, password: String, encryptpwd: String, tenantCode: String) : BizHttpOKResult {
        val params = mapOf<String, Any>("username" to username, "password" to password, "encryptpwd" to encryptpwd)
        // The tenant code goes in its own map, separate from the credential params.
        return this.taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/sendverifysms", mapOf("tecode" to tenantCode), params) }
    }

    @Throws(Exception::class)
    private fun retrievePasswordRequest(mobile: String, verifyCode: String, newPwd: String?) : BizNoErrResult {
        // The scope type is always forgetpassword here, tying the SMS code to the one requested
        // with isForgetPsw true.
        val params = mutableMapOf<String, Any>("mobile" to mobile, "smscode" to verifyCode, "scopetype" to "forgetpassword")
        // Only a null newPwd leaves newpassword out, so an empty string is still added to the
        // params.
        newPwd?.let {
            params["newpassword"] = it
        }
        return this.taskGroup.request(BizServiceTask::class) { it.postBizURIRequest("/api/auth/pwd", params) }
    }
}
