/*
 * Runs one full login attempt as a single suspend sequence. It checks the network, prepares the
 * password and sends the login request. It then handles the password prompts, calibrates the
 * clock, picks a tenant and product version, checks for an upgrade, binds the device, picks a
 * position, registers push and saves the results locally. Each server step hands a token to
 * TokenStore before the next request, so the steps must run in this order. Tenant, product version
 * and position are taken from a remembered login record when one matches, otherwise from
 * operation's selection menus. The result is reported through completionHandler on the main
 * dispatcher, except when the upgrade check starts a download.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.google.gson.JsonSyntaxException
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginInterruptException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginProcessException
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.md5
import com.ixrenix.apaas.utils.RsaUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Holds the inputs of one login attempt. pswCheckoutHandler gets the initial-password flag and
 * returns whether to continue, expiredPwdHandler is passed on to the expired-password alert, and
 * completionHandler receives the final BizResult.
 */
internal class LoginCoroutine(
    private val account: String,
    private val entName: String,

    private val operation: LoginOperation,

    // 密码相关
    // 是否加密
    private val encryptpwd: String,
    // 原始密码
    private val password: String,

    // 二次认证相关
    private val captchaid: String,
    private val captcha: String,

    private val pswCheckoutHandler: (Boolean) -> Boolean,
    private val expiredPwdHandler: () -> Any,

    // 自动登录标识
    private val isAutologin: Boolean,
    // 记住登录态用户信息
    private val rememberInfo: LastLoginInfoHistory?,

    private val completionHandler: (BizResult<Map<String, Any>>) -> Int
) {

    /**
     * Declared as a CoroutineScope extension so the result callbacks can be launched on
     * Dispatchers.Main in the caller's scope; every exception is caught here and turned into a
     * failure callback instead of being rethrown.
     */
    suspend fun CoroutineScope.login() {
        // The span may be null, hence the safe calls; it starts with OK status, is switched to
        // error in the catch block and is ended in finally.
        val span = FlyEye.makeSpan("login")
        span?.setAttribute("account", account)?.setOKStatus()
        try {
            // The account probe is set before anything can fail, so later logged errors carry the
            // account; accountCode is the account followed by "||".
            FlyEye.accountProbe = APaaSAccountProbe(entName, accountCode = account + "||")

            // This fails fast with a localized message and goes through the same catch path as any
            // other error, so forceLogoutIfNeed still runs.
            if (!Reachable.isNetworkAvailable()) {
                throw LoginOperationException(operation.activity.getString(R.string.network_not_available))
            }

            var loginRecordInfo = LoginRecordInfo()

            // 加密密码
            val pwd = if (encryptpwd == "1") (password+"7").md5() else password

            // rsa加密密码
            val rsaPublicKey = LoginOperation.rsaPublicKey
            // When encryptpwd is "1", pwd is the MD5 of the password with "7" appended; with no
            // RSA public key configured that value is sent as is, otherwise its RSA encryption is
            // sent, and a null encryption result aborts the login.
            val rsaEncryptedPwd = if (rsaPublicKey.isNullOrBlank()) {
                pwd
            } else {
                RsaUtil.encrypt(pwd, rsaPublicKey ?: "") ?: throw LoginOperationException("登录失败")
            }

            // 发送登录请求
            val loginResponse = operation.loginRequest(account = account, password = rsaEncryptedPwd, encryptpwd = encryptpwd, captchaid = captchaid, captcha = captcha)
            // token, tokenexpires and refreshtoken are required: a missing key or a non-string
            // value throws, which ends in the failure callback.
            val loginInfoResponse = JSONObject(loginResponse.dataAsString())

            val loginToken = loginInfoResponse["token"] as String
            val loginTokenExpires = loginInfoResponse["tokenexpires"] as String
            val loginRefreshToken = loginInfoResponse["refreshtoken"] as String
            // Stores the first token so the following requests are authenticated; later steps
            // overwrite it with tenant and account tokens.
            TokenStore.store(loginToken, loginTokenExpires, loginRefreshToken)

            // These defaults apply when the server omits the fields: an empty status and message,
            // and pwdInitial false.
            var pwdExpireStatus: String = ""
            var pwdExpireMsg: String = ""
            var pswInitial: Boolean = false
            // Failures are swallowed; if the status reads but the message is missing or not a
            // string, the status keeps its value and the message stays empty.
            try {
                pwdExpireStatus = loginInfoResponse.get("pwdExpireStatus").toString()
                pwdExpireMsg = loginInfoResponse.get("pwdExpireMsg") as String
            } catch (ex: Exception) { }
            try {
                pswInitial = loginInfoResponse.optBoolean("pwdInitial", false)
            } catch (ex: Exception) { }

            // If either hook returns false, LoginInterruptException is thrown, and the catch block
            // then skips forceLogoutIfNeed.
            if (!pswCheckoutHandler(pswInitial)) {
                throw LoginInterruptException("")
            }
            if (!(operation.showExpiredPwdAlert(pwdExpireStatus, pwdExpireMsg, expiredPwdHandler))) {
                throw LoginInterruptException("")
            }

            // 校准时间
            loginResponse.response.headers.get("Date")?.let { dateStr ->
                val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                // The server's Date header is parsed and passed to TrueTimeService in epoch
                // milliseconds; a header that fails to parse throws and fails the whole login.
                val loginDate = sdf.parse(dateStr)
                TrueTimeService.adjustTime(loginDate.time)
            }

            // 匹配记住登录信息
            val rli: LastLoginInfoHistory? = when {
                // The remembered record is used only for automatic login: an explicit rememberInfo
                // wins, otherwise it is loaded from UserInfoDB by account, and a missing record
                // fails with auto_login_config_lost.
                !isAutologin -> null
                rememberInfo != null -> rememberInfo
                else -> UserInfoDB.getLastLoginInfo(account) ?: throw LoginOperationException(operation.activity.getString(R.string.auto_login_config_lost))
            }

            // 解析组织列表
            val tenantArr = loginInfoResponse["tenants"] as JSONArray
            // A missing or non-array tenants field throws here, and an empty list fails with
            // no_tenants_available.
            val tenants = Tenant.arrayFromJSON(tenantArr)
            if (tenants.isEmpty()) {
                // 没有可用组织
                throw LoginOperationException(operation.activity.getString(R.string.no_tenants_available))
            }
            loginRecordInfo.tenants = tenants

            // 用户选择组织
            var choiceTenant: Tenant? = null
            var choiceProductVersion: Tenant.ProductVersion? = null
            // The menu is skipped only for exactly one tenant with exactly one product version;
            // one tenant with two versions still goes through the cache or the menu.
            if (tenants.size == 1 && tenants[0].productVersions.size == 1) {
                // 仅一个组织 一个产品版本 不弹出选择
                choiceTenant = tenants[0]
                choiceProductVersion = choiceTenant.productVersions[0]
            } else {
                // A cached choice counts only if both stored strings are non-empty and both the
                // tenant code and the product version code still appear in the fresh list; the
                // objects from the fresh list are used, not the cached ones.
                var choiceCache = run {
                    if (rli == null) return@run null
                    val tenantStr = rli.choiceTenantStr
                    val productVersionStr = rli.choiceProductVersionStr
                    if (tenantStr.isNullOrEmpty() || productVersionStr.isNullOrEmpty()) return@run null

                    val tenant = tenants.firstOrNull {
                        it.code == Tenant.fromJSON(JSONObject(tenantStr)).code
                    } ?: return@run null
                    val cachedProductVersion = Tenant.ProductVersion.fromJSON(JSONObject(productVersionStr))
                    val productVersion = tenant.productVersions.firstOrNull {
                        it.code == cachedProductVersion.code
                    } ?: return@run null

                    Pair(tenant, productVersion)
                }
                // With no usable cache, popMenuSelectTenant suspends until the user picks.
                choiceCache = choiceCache ?: operation.popMenuSelectTenant(tenants)
                choiceTenant = choiceCache.first
                choiceProductVersion = choiceCache.second
            }
            // Every path above sets both values, so the later !! unwraps on these fields hold.
            loginRecordInfo.choiceTenant = choiceTenant
            loginRecordInfo.choiceProductVersion = choiceProductVersion

            // 选择组织 获取相关信息
            val chooseTenantResponse = operation.chooseTenantRequest(loginRecordInfo.choiceTenant!!.accountCode, loginRecordInfo.choiceTenant!!.code, loginRecordInfo.choiceProductVersion!!.productCode, loginRecordInfo.choiceProductVersion!!.code)
            // The tenant-scoped response goes to TokenStore before the upgrade check and the later
            // requests use it.
            TokenStore.store(chooseTenantResponse.dataToString())

            // 检查更新
            val activity = operation.activity
            // The upgrade check sends its requests through operation.taskGroup via
            // BizServiceTask.postBizURIRequest2.
            val checkUpgradeResult = AppUpgradeManager.checkUpdate(activity) { uri, params ->
                operation.taskGroup.request(BizServiceTask::class) {
                    it.postBizURIRequest2(uri, params)
                }
            }
            // Returning here leaves the login unfinished: the device is not bound, isLogined stays
            // unchanged and completionHandler is not called; finally still ends the span.
            if (checkUpgradeResult == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {
                // 弹出了下载弹窗
                return
            }

            // 绑定设备
            operation.bindingDeviceRequest(DeviceUtil.getDeviceCode())

            // 获取账户信息
            val accountInfoResponse = operation.getAccountInfoRequest()
            // An empty position list fails; a single position uses this response directly; with
            // several, a position is chosen and the account info is fetched again.
            val accountPositions = AccountInfo.hadMutliPosition(accountInfoResponse.dataAsJSON())
            if (accountPositions.isEmpty()) {
                // 无可用岗位
                throw LoginOperationException(operation.activity.getString(R.string.no_positions_available))
            } else if (accountPositions.size == 1) {
                val accountInfo = AccountInfo.fromJSON(accountInfoResponse.dataAsJSON())
                loginRecordInfo.accountInfo = accountInfo
                loginRecordInfo.positions = accountPositions
                loginRecordInfo.choicePosition = accountPositions[0]
                TokenStore.store(accountInfo.token)
            } else {
                // This is null when there is no remembered record, the stored string is empty, or
                // its positionID is no longer offered.
                val choicePositionCache = rli?.choicePositionStr?.takeIf { it.isNotEmpty() }?.let {
                    val position = Position.fromJSON(JSONObject(it))
                    accountPositions.find { it.positionID == position.positionID }
                }
                val choicePosition = choicePositionCache ?: operation.popMenuSelectPosition(accountPositions)

                // Fetching again by positionID makes the stored accountInfo and token belong to
                // the chosen position.
                val choicePositionAccountInfoResponse = operation.getAccountInfoRequest(choicePosition.positionID)
                val accountInfo = AccountInfo.fromJSON(choicePositionAccountInfoResponse.dataAsJSON())

                loginRecordInfo.accountInfo = accountInfo
                loginRecordInfo.positions = accountPositions
                loginRecordInfo.choicePosition = choicePosition
                TokenStore.store(accountInfo.token)
            }

            // 推送注册
            operation.registerPushRequest()

            // 缓存用户信息
            UserInfo.storeCache(loginRecordInfo.choiceTenant!!, loginRecordInfo.accountInfo!!, loginRecordInfo.choicePosition!!)
            
            // user path
            operation.initUserBizPath()

            // 保存选择组织
            UserInfoDB.saveChoiceTenant(loginRecordInfo.accountInfo!!.accountCode,
                loginRecordInfo.choiceTenant!!.code,
                loginRecordInfo.choiceProductVersion!!.code)

            // 保存岗位信息
            UserInfoDB.saveChoicePosition(
                loginRecordInfo.accountInfo!!.accountCode,
                loginRecordInfo.choiceTenant!!.code,
                loginRecordInfo.choicePosition!!.positionID,
                loginRecordInfo.accountInfo!!,
                TokenStore.token, TokenStore.tokenExpires, TokenStore.refreshToken)

            // 保存记住登录配置
            UserInfoDB.saveLastLoginInfo (account, password, entName, 1, loginRecordInfo.tenants, loginRecordInfo.positions, loginRecordInfo.accountInfo, loginRecordInfo.choiceTenant, loginRecordInfo.choiceProductVersion, loginRecordInfo.choicePosition)

            // 关联版本数据库
            val tenantString = loginRecordInfo.choiceTenant!!.rawValue.toString()
            // The chosen tenant, product version and position are stored as their raw JSON
            // strings, together with the password as passed in (not its hashed or RSA form).
            val productVerStr = loginRecordInfo.choiceProductVersion!!.rawValue.toString()
            val choicePositionStr = loginRecordInfo.choicePosition!!.rawValue.toString()
            UserInfoDB.upsertEntLoginUser(entName, account, password, tenantString, productVerStr, choicePositionStr)

            // 更新标识
            BizContext.isLogined = true

            // 生命周期函数回调
            ServiceLifecycleManager.performOnUserLogin()

            // 成功
            launch(Dispatchers.Main, block = loginCallback(completionHandler))
        } catch (ex: Exception) {
            // The original exception is recorded on the span before it is translated.
            span?.recordException(ex)?.apply { setErrorStatus() }
            // Both checks below test the original ex: JSON syntax errors become
            // LoginProcessException; BizHttpException subtypes other than cancel and business
            // errors are wrapped in LoginBizHttpException, while those two pass through unchanged.
            var finalEx: Exception = ex

            // 特殊异常处理
            when(ex) {
                is JsonSyntaxException -> {
                    // json解析失败
                    finalEx = LoginProcessException(ex)
                }
            }
            when (ex) {
                is BizHttpException -> {
                    // 业务异常
                    when (ex) {
                        is BizHttpCancelException -> {}
                        is BizHttpBusinessException -> {}
                        else -> {
                            finalEx = LoginBizHttpException(ex.message, ex)
                        }
                    }
                }
            }

            // 输出日志
            finalEx.printStackTraceAndLog()

            // 非拦截类的异常均需要结束登录态
            if (finalEx !is LoginInterruptException) {
                // Every failure except an interrupt from the password hooks ends the session
                // state.
                LoginOperation.forceLogoutIfNeed()
            }

            // 重置task 不往外抛异常
            operation.taskGroup.reset()

            // 准备结果
            launch(Dispatchers.Main, block = loginFailure(completionHandler, finalEx))
        } finally {
            // This runs on success, on failure and on the early upgrade return alike.
            span?.end()
        }
    }
}
