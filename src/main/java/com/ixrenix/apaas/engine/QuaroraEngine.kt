/*
 * Binds the engine's modules to the user lifecycle. startup registers default actions, builds the
 * translator, and hooks a cache-clear callback and a login/init/logout listener into the shared
 * registers. Those callbacks then drive userLogin, initData and userLoginOut. The per-user
 * PersModule and MessageModule are kept in nullable fields that are set at login. Calls on them at
 * logout or cache clear are skipped while they are null.
 */
package com.ixrenix.apaas.engine

import com.tencent.bugly.crashreport.CrashReport
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.core.message.MessageModule
import com.ixrenix.apaas.engine.core.persistence.PersModule
import com.ixrenix.apaas.engine.js.logicexpression.LogicalValuate
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.engine.persistence.QuaroraTranslator
import com.ixrenix.apaas.service.message.MessageCallback
import com.ixrenix.apaas.service.message.MessageService
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.clearcache.Clear
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 *
 ***当前类名：QuaroraEngine
 ***当前包名：com.ixrenix.apaas.engine
 */
internal object QuaroraEngine {

    private var persModule : PersModule? = null
    private var messageModule: MessageModule? = null

    fun startup() {
        registerDefaultAction()
        QuaroraTranslator.build()
        // Cache clearing runs in order: page cache, send-queue history, persistence data, then
        // attachment files.
        ClearCacheRegister.register(object : Clear {
            override fun run() {
                PageCacheManager.clearCache()
                SendQueueService.clearHistory()
                persModule?.onClearCache()
                AttachmentCache.clear()
            }
        })
        ServiceLifecycleRegister.register(object : ServiceLifecycle {
            @Throws(UserInfoMissingException::class)
            override fun onUserLogin() {
                QuaroraEngine.userLogin()
            }

            override fun onInitData() {
                QuaroraEngine.initData()
            }

            override fun onUserLogout() {
                QuaroraEngine.userLoginOut()
            }

        })
    }

    @Throws(UserInfoMissingException::class)
    fun userLogin() {
        val lastAccount = UserInfoDB.getLastLoginInfo()
        CrashReport.putUserData(ApplicationContext.context, "entName", lastAccount.entName)
        CrashReport.putUserData(ApplicationContext.context, "account", lastAccount.account)

        val userUniqueID = UserInfo.getUserUniqueID()
        val persModule = PersModule()
        persModule.onUserLogIn(userUniqueID)
        // The field is assigned only after onUserLogIn returns, so if that call throws, any
        // earlier module stays in place.
        this.persModule = persModule

        val messageModule = MessageModule()
        // If message login fails, the field is cleared and the exception is rethrown, so logout
        // never reaches a half-started message module. persModule stays set.
        try {
            messageModule.onUserLogIn(userUniqueID)
        } catch (e: Exception) {
            this.messageModule = null
            throw e
        }
        this.messageModule = messageModule
    }

    fun initData() {
        val userUniqueID = UserInfo.getUserUniqueID()
        SendQueueService.init(userUniqueID)
        UIFlyCodeBizOperation.loadUIFlyCode()
        // Permissions are registered on the main thread, and only when the account has function
        // codes.
        UserInfo.accountInfo?.functionCodes?.let {
            Dispatcher.main {
                LogicalValuate.evaluateRegisterPermission2Function(it.toList())
            }
        }

        // The result of the global message refresh is ignored; the callback drops any error.
        MessageService.refreshMessage(ApplicationContext.context,
                "global", object : MessageCallback {
            override fun completion(e: Exception?) {
            }
        })
    }

    /**
     * The send queue and icon data are always shut down; module logouts run only for modules that
     * were created.
     */
    fun userLoginOut() {
        SendQueueService.destory()
        persModule?.onUserLogOut()
        messageModule?.onUserLogOut()
        IconDataManager.close()
    }
}
