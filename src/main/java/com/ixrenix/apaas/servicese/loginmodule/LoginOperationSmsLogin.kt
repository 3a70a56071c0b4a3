/*
 * Runs a whole SMS or automatic login as one suspend sequence: get the tenant list, choose a
 * tenant and product version, switch tenant, check for an app upgrade, bind the device, resolve
 * the position, then cache and persist the result. Each choice is first taken from the last saved
 * login history and falls back to the operation's selection menus only when the history has no
 * match. TokenStore is rewritten at several steps, each write replacing the one before. The
 * completion handler is posted on the main dispatcher with either success or the converted error.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DeviceUtil

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * When isAutologin is true, the SMS request is skipped and everything is rebuilt from the
 * UserInfoDB history for account, so password is only sent on the SMS path. The Int returned by
 * completionHandler is ignored.
 */
suspend fun CoroutineScope.smsLogin(isAutologin: Boolean, operation: LoginOperation, account: String, password: String, completionHandler: (BizResult<Map<String, Any>>) -> Int) {
    try {

        val loginRecord = LoginRecordInfo()
        // 1、【后台】短信验证码登录请求
        val history = if (!isAutologin) null else UserInfoDB.getLastLoginInfo(account)
        val entName = if (history == null) "" else history.entName
        val tenants =
            if (!isAutologin) {
                val smscodeResult = operation.smsLoginRequest(account, password)
                // These casts throw if the response lacks one of the fields or holds another type,
                // and the catch block then reports the failure.
                val token = smscodeResult.dataAsJSON()["token"] as String
                val tokenexpires = smscodeResult.dataAsJSON()["tokenexpires"] as String
                val refreshtoken = smscodeResult.dataAsJSON()["refreshtoken"] as String
                TokenStore.store(token, tokenexpires, refreshtoken)


                // 记录 服务器时间
                smscodeResult.getResponse()!!.headers["Date"]?.let {
                    // Parses the HTTP Date header to align TrueTimeService with server time. A
                    // missing header skips this step, but an unparsable one throws and fails the
                    // login.
                    val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                    val onlineTimestamp = sdf.parse(it).time
                    TrueTimeService.adjustTime(onlineTimestamp)
                }

                Tenant.arrayFromJSON(smscodeResult.dataAsJSON()["tenants"] as JSONArray)
            } else {
                // On auto login, the saved tenants JSON replaces the server list. A missing
                // history throws here, which is what lets the later history!! uses assume a
                // non-null value.
                history?.let{
                    Tenant.arrayFromJSON(JSONArray(it.tenantsStr))
                } ?: throw LoginOperationException("没有对应的自动登录信息")
            }
        loginRecord.tenants = tenants

        // For example, one tenant with one product version is chosen without asking. One tenant
        // with two versions, or two tenants, goes to the cached choice or to the menu.
        if(tenants.isEmpty()) {
            throw LoginOperationException("账号没有关联租户")
        }else if(tenants.size == 1 &&
            tenants.first().productVersions.size == 1) {
            loginRecord.choiceTenant = tenants.first()
            loginRecord.choiceProductVersion = tenants.first().productVersions.first()
        }else {
            var tenantAndProductVersion: Pair<Tenant, Tenant.ProductVersion>? = null

            // 检查是否自动登录 租户信息缓存
            if(history != null) {
                val choiceTenantJsonStr = history.choiceTenantStr
                val choiceProductVersionJsonStr = history.choiceProductVersionStr
                // The cached choice is matched by code against the current list, so a tenant or
                // version that no longer appears gives null and the menu is shown instead.
                if(!choiceTenantJsonStr.isNullOrEmpty() &&
                    !choiceProductVersionJsonStr.isNullOrEmpty()) {
                    val choiceTenant = Tenant.fromJSON(JSONObject(choiceTenantJsonStr))
                    tenantAndProductVersion = tenants.firstOrNull { it.code == choiceTenant.code }?.let{ t ->
                        val choiceProductVersion = Tenant.ProductVersion.fromJSON(JSONObject(choiceProductVersionJsonStr))
                        t.productVersions.firstOrNull {it.code == choiceProductVersion.code}?.let { version ->
                            Pair(t, version)
                        }
                    }
                }
            }
            tenantAndProductVersion = tenantAndProductVersion ?: operation.popMenuSelectTenant(tenants)

            loginRecord.choiceTenant = tenantAndProductVersion.first
            loginRecord.choiceProductVersion = tenantAndProductVersion.second
        }

        // 2、【后台】选择租户，自动登录时先恢复所选岗位的令牌
        var choicePosition: Position? = null
        if(isAutologin) {
            // On auto login, the saved tokens of this position for the chosen tenant are put back
            // into TokenStore before the tenant switch. If no saved position matches, the login is
            // aborted.
            val choicePositionID = Position.fromJSON(JSONObject(history!!.choicePositionStr)).positionID

            val choicePositionHistory = UserInfoDB.getChoicePosition(history!!.id, loginRecord.choiceTenant!!.code)!!.firstOrNull { it.choicePositionID == choicePositionID }?.apply {
                TokenStore.store(token, tokenExpires, refreshToken)
            }
            if(choicePositionHistory == null) {
                throw LoginOperationException("没有对应的岗位自动登录信息")
            }
        }
        var chooseTenantResult = operation.chooseTenantRequest(loginRecord.choiceTenant!!.accountCode, loginRecord.choiceTenant!!.code, loginRecord.choiceProductVersion!!.productCode, loginRecord.choiceProductVersion!!.code)

        // The tenant-switch response replaces whichever token was stored earlier.
        TokenStore.store(chooseTenantResult.dataToString())
         
        // The upgrade check sends its requests through the operation's task group. If it starts a
        // download, the login stops here with no completion call and no login state set.
        val upgradeCheckResult = AppUpgradeManager.checkUpdate(operation.activity) { domain: String, params: Map<String, Any>?->
            operation.taskGroup.request(BizServiceTask::class) {
                it.postBizURIRequest2(domain, params)
            }
        }
        when(upgradeCheckResult) {
            AppUpgradeManager.SelectedResult.STARTDOWNLOAD -> return
            else -> {}
        }
        
        // 3、【后台】绑定设备
        val deviceCode = DeviceUtil.getDeviceCode()
        operation.bindingDeviceRequest(deviceCode)

        // 4、【后台】登录 - 账号验证
        val getAccountInfoResult = operation.getAccountInfoRequest()
        // One position reuses this response. Several positions need a second account request
        // scoped to the chosen positionID.
        val positions = AccountInfo.hadMutliPosition(getAccountInfoResult.dataAsJSON())
        if(positions.isEmpty()) {
            throw LoginOperationException("账号没有关联岗位")
        } else if(positions.size == 1) {
            // 单岗位登录
            loginRecord.accountInfo = AccountInfo.fromJSON(getAccountInfoResult.dataAsJSON())
            loginRecord.positions = positions
            loginRecord.choicePosition = positions[0]
            TokenStore.store(loginRecord.accountInfo!!.token)
        } else {
            // 多岗位登录
            
            if(history != null) {
                val choicePositionJsonStr = history.choicePositionStr
                val choicePositionFromDB = Position.fromJSON(JSONObject(choicePositionJsonStr))
                // The saved position is matched by positionID against the fresh list, so the menu
                // is shown on an SMS login or when that position is gone.
                choicePosition = positions.firstOrNull { it.positionID == choicePositionFromDB.positionID }
            }
            
            val finalChoicePosition = choicePosition ?: operation.popMenuSelectPosition(positions)

            var getAccountInfoWithPositionIDResult = operation.getAccountInfoRequest(finalChoicePosition.positionID)
            loginRecord.accountInfo = AccountInfo.fromJSON(getAccountInfoWithPositionIDResult.dataAsJSON())
            loginRecord.positions = positions
            loginRecord.choicePosition = finalChoicePosition
            TokenStore.store(loginRecord.accountInfo!!.token)
        }

        // 注册异步消息
        operation.registerPushRequest()

        // 设置缓存信息
        UserInfo.storeCache(loginRecord.choiceTenant!!, loginRecord.accountInfo!!, loginRecord.choicePosition!!)
        // Called after storeCache, so the cache is already filled at this point.
        operation.initUserBizPath()

        // 保存最后一次选择的租户
        UserInfoDB.saveChoiceTenant(loginRecord.accountInfo!!.accountCode, loginRecord.choiceTenant!!.code, loginRecord.choiceProductVersion!!.code)

        // 保存用户信息
        UserInfoDB.saveChoicePosition(loginRecord.accountInfo!!.accountCode,
            loginRecord.choiceTenant!!.code,
            loginRecord.choicePosition!!.positionID,
            loginRecord.accountInfo!!, TokenStore.token, TokenStore.tokenExpires, TokenStore.refreshToken
        )

        // Saves the full selection that the auto-login path reads back: tenants, the chosen tenant
        // and version, and the chosen position.
        UserInfoDB.saveLastLoginInfo(account, "",
            entName,
            2,
        loginRecord.tenants, loginRecord.positions, loginRecord.accountInfo,
            loginRecord.choiceTenant, loginRecord.choiceProductVersion, loginRecord.choicePosition
        )

        // 设置登录状态
        BizContext.isLogined = true
        // Login is marked and lifecycle listeners are notified only after every request and save
        // above has succeeded.
        ServiceLifecycleManager.performOnUserLogin()
        launch(Dispatchers.Main) {
            completionHandler(BizResult(BizResult.noError, emptyMap<String, Any>()))
        }
    } catch (ex: Exception) {
        // Network failures other than cancellation and business errors are wrapped as
        // LoginBizHttpException. Cancel and business errors pass through unchanged.
        var error: Exception = ex
        // 网络类异常（取消与业务异常除外）转换为登录异常
        if (ex is BizHttpException && ex !is BizHttpCancelException && ex !is BizHttpBusinessException) {
            error = LoginBizHttpException(ex.message, ex)
        }
        error.printStackTraceAndLog()
        // 强制重新登录
        LoginOperation.forceLogoutIfNeed()

        // On any failure, this resets the operation's task group after the forced logout, then
        // reports anyError on the main dispatcher.
        operation.taskGroup.reset()
        launch(Dispatchers.Main) {
            completionHandler(BizResult(BizResult.anyError, error))
        }
    }
}
