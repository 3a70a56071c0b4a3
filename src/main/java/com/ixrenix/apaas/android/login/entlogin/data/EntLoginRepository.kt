/*
 * Reads and records the last enterprise the user entered, using UserInfoDB, and resolves an
 * enterprise login through MultiPlatConfig. Each callback operation runs its work on a GlobalScope
 * coroutine, then starts a second coroutine on Dispatchers.Main to hand its Result to
 * resultHandler, so callbacks arrive on the main thread. loggedInEnt starts from the stored record
 * and is replaced after each successful login.
 */
package com.ixrenix.apaas.android.login.entlogin.data

import com.ixrenix.apaas.android.login.APaaSLoginModule
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.reachable.UnreachableException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EntLoginRepository() {

    /**
     * This is read when the repository is constructed, so construction queries the database on the
     * caller's thread.
     */
    var loggedInEnt: LastLoginEntHistory? = UserInfoDB.getLastLoginEntInfo()
        private set
    fun entConfigGoIntoForce() {
        // 异步读取数据库，并初始化管理皮肤初始化
        GlobalScope.launch {
            val lastLoginEntHistory = UserInfoDB.getLastLoginEntInfo()
            // With no stored record, the skin is not initialised.
            if (lastLoginEntHistory != null) {
                TempSkinController.init(lastLoginEntHistory.skin)
            }
        }

    }

    /**
     * 检测是否可以自动登录到企业，首次登录进不了企业
     */
    fun checkAutoLoginEntConfig(hasDefaultEnt: Boolean, resultHandler: (Result<String>) -> Unit) {
        GlobalScope.launch {
            val lastLoginEntInfo = UserInfoDB.getLastLoginEntInfo()
            // A stored record only counts when hasDefaultEnt is true; otherwise the result is an
            // error even though a record exists.
            val result = if (lastLoginEntInfo != null) {
                if (hasDefaultEnt) {
                    Result.Success(lastLoginEntInfo.entName)
                } else {
                    Result.Error(Exception("first login"))
                }
            } else if (hasDefaultEnt && StringUtil.isNotBlank(APaaSLoginModule.getSettings().getDefaultEnt())) {
                Result.Success(APaaSLoginModule.getSettings().getDefaultEnt())
            } else {
                Result.Error(Exception("first login"))
            }
            GlobalScope.launch(Dispatchers.Main) {
                resultHandler(result)
            }
        }
    }

    fun login(
        entName: String,
        resultHandler: (Result<LastLoginEntHistory>) -> Unit
    ) {
        // handle login
        GlobalScope.launch {
            val result = try {
                // 检查网络
                if (!Reachable.isNetworkAvailable()) {
                    throw UnreachableException()
                }
                // 获取配置
                val result = MultiPlatConfig.refreshMultiPlatConfig(entName.trim())
                // 保存为上次登陆的企业

                UserInfoDB.saveLastLoginEntInfo(result.data as LastLoginEntHistory)
                val entRes =
                    Result.Success(result.data as LastLoginEntHistory)
                // loggedInEnt is only updated after the record is saved. A failed save, or data of
                // another type failing the cast, throws into the catch and becomes Error.
                loggedInEnt = entRes.data
                entRes
            } catch (e: Exception) {
                e.printStackTrace()
                // Only the network-check failure is replaced by a user-facing message; other
                // exceptions pass through unchanged.
                val err = if (e is UnreachableException) {
                    UnreachableException("当前网络不稳定，请检查网络后重新登录!")
                } else {
                    e
                }
                Result.Error(err)
            }
            GlobalScope.launch(Dispatchers.Main) {
                resultHandler(result)
            }

        }
    }
}
