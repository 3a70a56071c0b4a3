/*
 * Finishes login for a chosen position using the tenant and tokens held earlier in
 * LoginOperation.positionInfo. It checks the network and the held info, stores tokens, may stop
 * for an app update, then binds the device, fetches account data, caches and persists it,
 * registers push and marks the user logged in. Any failure is mapped, logged, followed by
 * forceLogoutIfNeed and taskGroup.reset, and reported on the main thread, as success is.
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
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * 岗位登录
 * @param positionID         入参 岗位ID
 * @param completionHandler  登录结果回调
 */
internal suspend fun LoginOperation.positionLogin(
    positionID: String,
    completionHandler: (BizResult<Map<String, Any>>) -> Int
) {
    coroutineScope {
        try {
            //判断当前网络是否可用
            if (!Reachable.isNetworkAvailable()) {
                throw LoginOperationException("当前网络不可用，请检查网络")
            }
            //校验预存的岗位登录信息
            if(LoginOperation.positionInfo==null|| LoginOperation.positionInfo?.positionID != positionID){
                throw LoginOperationException("岗位登录信息异常")
            }
            val loginRecordInfo = LoginRecordInfo()
            loginRecordInfo.choiceTenant = LoginOperation.positionInfo!!.tenant
            LoginOperation.positionInfo!!.run {
                // Clearing makes the held info one-shot: it is gone even if a later step fails, so
                // a retry with the same ID fails the check above.
                LoginOperation.positionInfo = null
                TokenStore.store(token, tokenExpires,refreshToken)
            }
            val activity = activity
            //检测更新
            if (AppUpgradeManager.checkUpdate(activity) { loc, headers ->
                    taskGroup.request(BizServiceTask::class) { bizServiceTask ->
                        bizServiceTask.postBizURIRequest2(loc,headers)
                    }
                } == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {
                //用户选择启动下载 结束登录流程
                return@coroutineScope
            }
            bindingDeviceRequest(DeviceUtil.getDeviceCode())
            val result = getAccountInfoRequest(positionID)
            val accountInfo = AccountInfo.fromJSON(result.dataAsJSON())
            //解析返回的岗位信息
            loginRecordInfo.accountInfo= accountInfo
            loginRecordInfo.positions = accountInfo.positions
            // choicePosition is null if the returned positions lack positionID; the !! uses below
            // then throw NullPointerException, which the catch handles.
            loginRecordInfo.choicePosition  = accountInfo.positions?.firstOrNull { it.positionID == positionID }
            //保存token
            TokenStore.store(accountInfo.token)
            loginRecordInfo.choiceTenant!!.run {
                UserInfo.storeCache(
                    this,
                    accountInfo,
                    loginRecordInfo.choicePosition!!
                )
            }
            //注册推送
            registerPushRequest()
            //初始化用户绑定的业务模块路径
            initUserBizPath()
            //保存登录信息到db
            UserInfoDB.saveChoicePosition(
                accountInfo.accountCode,
                loginRecordInfo.choiceTenant!!.code,
                loginRecordInfo.choicePosition!!.positionID,
                accountInfo,
                TokenStore.token,
                TokenStore.tokenExpires,
                TokenStore.refreshToken
            )
            UserInfoDB.updateLastLoginInfoPosition(
                accountInfo.accountCode,
                loginRecordInfo.choicePosition!!
            )
            // The position is updated only when a last enterprise login record exists with a
            // non-null entName, using the position's rawValue as text.
            UserInfoDB.getLastLoginEntInfo()?.apply {
                entName?.let {
                    UserInfoDB.updateEntLoginPosition(
                        it, loginRecordInfo.choicePosition!!.rawValue.toString()
                    )
                }
            }
            // Login state is set and lifecycle listeners run before the success callback is
            // dispatched.
            BizContext.isLogined = true
            ServiceLifecycleManager.performOnUserLogin()
            launch(Dispatchers.Main) {
                notifyLoginSuccess(completionHandler)
            }
        } catch (e: Exception) {
            // Cancel and business HTTP exceptions pass through unchanged, any other
            // BizHttpException is wrapped in LoginBizHttpException with its message, and non-HTTP
            // exceptions stay as they are.
            val exp = when (e) {
                is BizHttpException -> {
                    when (e) {
                        is BizHttpCancelException -> {
                            e
                        }
                        is BizHttpBusinessException ->{
                            e
                        }
                        else -> {
                            LoginBizHttpException(e.message, e)
                        }
                    }
                }
                else -> e
            }
            exp.printStackTraceAndLog()
            LoginOperation.forceLogoutIfNeed()
            taskGroup.reset()
            // The handler runs in a child coroutine, so coroutineScope returns only after it
            // completes.
            launch(Dispatchers.Main) {
                notifyLoginError(completionHandler,exp)
            }
        }
    }
}
