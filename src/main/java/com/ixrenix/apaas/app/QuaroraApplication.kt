/*
 * Application entry point that, for each process start, sets shared globals, then runs start-up
 * work chosen by process name. In the main process, checkAppVersion runs first: it restores cached
 * auto-login data and, when the stored version differs from the installed one, wipes preferences,
 * databases, WebView cache and external files while keeping a few chosen values. parseAppConfigs
 * then reads configs and settles the fallback enterprise name, using the backupEntName field that
 * checkAppVersion filled. WebView data suffixes, tracing and font-scale handling follow, and the
 * companion holds the instance and the delayInit flag that decides whether init runs at once.
 */
package com.ixrenix.apaas.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.webkit.WebView

import androidx.multidex.MultiDex

import cn.jiguang.api.utils.JCollectionAuth

import com.ixrenix.Constant
import com.ixrenix.apaas.app.jpush.JPush
import com.ixrenix.apaas.engine.bizuiengine.debug.FormTraceAPIImpl
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.utils.ProcessUtil
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.ChoicePositionDao
import com.ixrenix.apaas.servicese.loginmodule.LoginOperationConst
import com.ixrenix.apaas.servicese.loginmodule.Position
import com.ixrenix.apaas.servicese.loginmodule.Tenant
import com.ixrenix.apaas.servicese.loginmodule.UpdateAutoLogin
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.SPUtils as ApaasSPUtils
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.quarora.ConfigsParser
import com.ixrenix.quarora.util.SPUtils
import com.ixrenix.quarora.util.WebViewCacheManager
import com.ixrenix.quarora.xiaotong.XtSpeechHost

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

class QuaroraApplication : Application() {

    /**
     * Globals are set before anything else because parseAppConfigs uses quaroraApplication. The
     * main process runs checkAppVersion first, since it sets both delayInit and backupEntName. The
     * remoteGuardian process skips the version check and always calls init. Any other process name
     * gets no start-up work here.
     */
    override fun onCreate() {
        super.onCreate()
        ApplicationContext.context = applicationContext
        ApplicationContext.application = this
        quaroraApplication = this
        JCollectionAuth.setAuth(this, false)
        closeAndroidPDialog()
        val processName = ProcessUtil.getProcessName()
        if (processName == packageName) {
            checkAppVersion()
            parseAppConfigs()
            initWebViewSetting()
            // delayInit starts true and becomes false only when a saved user agreement exists and
            // the version is unchanged; otherwise init is left to run later.
            if (!delayInit) {
                init()
            }
        } else if (processName == "${packageName}:remoteGuardian") {
            parseAppConfigs()
            init()
        }

        // Trace registration and switch restoring happen only in the main process, each in its own
        // try so a failure there cannot stop start-up.
        if (processName == packageName) {
            try {
                FormTraceAPIImpl.register()
            } catch (e: Exception) {
                Log.e(APP_TAG, "register FormTraceAPIImpl error", e)
            }

            // 从配置/缓存读取改变，恢复开关
            try {
                Tracing.startIfOn()
                WebViewDebugSwitch.apply(this)
            } catch (ignore: Exception) {
                Log.e(APP_TAG, "restore Tracing error", ignore)
            }
        }


    }

    /**
     * Reads the installed version as a two-element array, name first and code second, and compares
     * it with the values saved in the "default" preferences.
     */
    private fun checkAppVersion() {
        val clientVersion = DeviceUtil.getClientVersion()
        val versionName = clientVersion[0]
        val versionCode = clientVersion[1]
        val user_agreement = SPUtils.getString(this, "apaas_login_module", "app_user_agreement_new", "")!!

        if (user_agreement.isNotEmpty()) {
            delayInit = false
        }

        // Prefers the enterprise name from the last login record and falls back to
        // UpdateAutoLogin.entName; parseAppConfigs later persists this value or replaces it if
        // blank.
        backupEntName = if (UserInfoDB.getLastLoginEntInfo() != null) {
            UserInfoDB.getLastLoginEntInfo().entName
        } else {
            UpdateAutoLogin.entName
        }

        Log.d("UpdateAutoLogin", "backupEntName:$backupEntName")

        Log.d("UpdateAutoLogin", "LoginOperationConst.isAutoLogin():" + LoginOperationConst.isAutoLogin())
        Log.d("UpdateAutoLogin", "!UserInfoDB.isOnUpgrade:" + !UserInfoDB.isOnUpgrade)
        try {
            val lastLoginInfo = UserInfoDB.getLastLoginInfo()
            // Auto-login data is copied only when a last login exists and no upgrade is in
            // progress. Any JSON or lookup error clears isUpdate, and the outer catch discards
            // everything else.
            if (lastLoginInfo != null && !UserInfoDB.isOnUpgrade) {
                try {
                    val positionID = Position.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().choicePositionStr)).positionID

                    val accountInfo_loginHistory_account = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr)).accountCode
                    val tenantID_loginHistory_tenant = Tenant.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().choiceTenantStr)).code
                    val choicePositionHistoryList = UserInfoDB.getChoicePosition(accountInfo_loginHistory_account, tenantID_loginHistory_tenant)
                    Log.d("UpdateAutoLogin", "positionID:$positionID")
                    Log.d("UpdateAutoLogin", "choicePosition:" + choicePositionHistoryList?.size)
                    // Picks the saved position row whose ID matches the position in the last
                    // login; with no match, choicePositionDao is left unchanged.
                    val choicePositionHistory = choicePositionHistoryList?.firstOrNull { it.choicePositionID == positionID }

                    choicePositionHistory?.let {
                        UpdateAutoLogin.choicePositionDao =
                                ChoicePositionDao(
                                        accountCode = it.accountCode, accountInfoStr = it.accountInfoStr,
                                        choicePositionID = it.choicePositionID, choiceTenantCode = it.choiceTenantCode,
                                        refreshToken = it.refreshToken, token = it.token, tokenExpires = it.tokenExpires
                                )
                    }
                    UpdateAutoLogin.loginEntHistory = UserInfoDB.getLoginEntHistory()
                    UpdateAutoLogin.setAll(
                            UserInfoDB.getLastLoginInfo().account,
                            UserInfoDB.getLastLoginInfo().password,
                            UserInfoDB.getLastLoginInfo().entName,
                            UserInfoDB.getLastLoginInfo().tenantsStr,
                            UserInfoDB.getLastLoginInfo().positionsStr,
                            UserInfoDB.getLastLoginInfo().accountInfoStr,
                            UserInfoDB.getLastLoginInfo().choiceTenantStr,
                            UserInfoDB.getLastLoginInfo().choiceProductVersionStr,
                            UserInfoDB.getLastLoginInfo().choicePositionStr,
                            UserInfoDB.getLastLoginInfo().loginType
                    )
                } catch (e: Exception) {
                    e.message?.let { Log.d("UpdateAutoLogin", it) }
                    UpdateAutoLogin.isUpdate = false
                }
            }
        } catch (e: Exception) {
        }
        // The login database is closed after all reads and before the version-change branch
        // deletes databases.
        UserInfoDB.close()

        // On a first launch the saved name and code are "", so this branch also runs then. It sets
        // isUpdate to true even if the restore above had set it to false.
        if (versionName != SPUtils.getString(this.applicationContext, "default", "versionName", "") ||
                versionCode != SPUtils.getString(this.applicationContext, "default", "versionCode", "")) {
            Log.d("UpdateAutoLogin", "版本不一样")
            delayInit = true
            UpdateAutoLogin.isUpdate = true
            // The switch, trace state, token and agreement are read before clearDir, because
            // clearDir deletes the preference files that hold them; they are written back
            // afterwards.
            val switch =
                    SPUtils.getBoolean(this.applicationContext, "default", "user_enable_allow_switch_ent", false)
            var traceSwitch = Tracing.isOn()

            // This path is built from the package name and clears the whole shared-preferences
            // folder, except app_agreements.xml and message.xml, which deleteDirAndFile keeps.
            val sharedPreferencesDir = "/data/data/$packageName/shared_prefs"
            val sharedPFileDir = File(sharedPreferencesDir)
            val user_token = ApaasSPUtils.getString(this.applicationContext, "default", "token", "")

            clearDir(sharedPFileDir)

            if (user_token!!.isNotEmpty()) {
                ApaasSPUtils.putString(this.applicationContext, "default", "token", user_token)
            }

            WebViewCacheManager.clearWebViewCache(ApplicationContext.context)

            for (database in databaseList()) {
                Log.d(APP_TAG, "clear database: $database")
                // Databases whose names contain xt_assistant_msg.db or start with "Message-"
                // survive the wipe; a failed delete is only logged.
                if (database.contains("xt_assistant_msg.db") || database.startsWith("Message-")) {
                    continue
                }
                if (!deleteDatabase(database)) {
                    Log.d(APP_TAG, "clear database fail: $database")
                }
            }

            FileUtil.deleteDir(File(appExternalPath()))
            Tracing.setOn(traceSwitch)
            SPUtils.putString(this.applicationContext, "default", "versionName", versionName)
            SPUtils.putString(this.applicationContext, "default", "versionCode", versionCode)
            SPUtils.putString(this, "apaas_login_module", "app_user_agreement_new", user_agreement)
            SPUtils.putBoolean(this.applicationContext, "default", "user_enable_allow_switch_ent", switch)
            PageCacheManager.resetConfig()
        }
    }

    /**
     * A failed config parse is logged and start-up continues with whatever values were set before
     * the failure.
     */
    private fun parseAppConfigs() {
        val configsParser = ConfigsParser(quaroraApplication)
        try {
            configsParser.parse()
        } catch (e: Exception) {
            Log.e("configs init fail", "配置文件初始化失败")
        }

        // 若配置企业名称为空，使用备用文件
        val backupEnt = SPUtils.getString(this.applicationContext, "default", "backupEnt", "")
        // Example: in the remoteGuardian process checkAppVersion never runs, so backupEntName is
        // "" and the name saved under "backupEnt" is used. A non-blank name is saved for later
        // starts instead.
        if (backupEntName.isBlank()) {
            backupEntName = backupEnt
        } else {
            SPUtils.putString(this.applicationContext, "default", "backupEnt", backupEntName)
        }
        // Only a non-empty name overrides default_enterprise_name. Multi-platform and upgrade
        // config are set up after this, so they see the final configMap.
        if (backupEntName.isNotEmpty()) {
            Constant.configMap["default_enterprise_name"] = backupEntName
        }
        MultiPlatConfigConst.initMultiPlatConfigIPPort()
        SlientUpgradeManager.initUpgradeConfig()
    }

    /**
     * 禁止跟随系统字体缩放
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources only runs getResources for its side effect, which may reset the font
        // scale before super handles the new configuration.
        if (newConfig.fontScale != 1f)
            resources
        super.onConfigurationChanged(newConfig)
    }


    /**
     * 禁止跟随系统字体缩放
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        // The stored value defaults to true. Only when it is false does the system scale get
        // replaced. Example: a fontScale of 1.3 with the setting off is set back to 1.0 on every
        // call.
        val isDefaultFontSize = ApaasSPUtils.getBoolean(this, "default", "app_font_setting", true)
        if (!isDefaultFontSize) {
            if (resources.configuration.fontScale != 1f) {
                val newConfig = Configuration()
                newConfig.fontScale = 1f
                resources.updateConfiguration(newConfig, resources.displayMetrics)
            }
        }
        return resources
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed right after the base context is attached, before onCreate or any
        // class from secondary dex files is loaded.
        MultiDex.install(this)
    }


    override fun onTerminate() {
        super.onTerminate()
        // Calls JPush.onUserLoginOut when the application terminates.
        JPush.onUserLoginOut()
    }


    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == TRIM_MEMORY_COMPLETE) {
            //TRIM_MEMORY_COMPLETE=80
            //释放speechHost
            XtSpeechHost.onTrimMemoryComplete()
        }
    }

    /**
     * On API 28 and above, uses reflection to read the current ActivityThread and set its
     * mHiddenApiWarningShown field to true. Each reflective step has its own try, so a missing
     * class or field is only printed.
     */
    private fun closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                val aClass = Class.forName("android.content.pm.PackageParser\$Package")
                val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
                declaredConstructor.isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val cls = Class.forName("android.app.ActivityThread")
                val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
                declaredMethod.isAccessible = true
                val activityThread = declaredMethod.invoke(null)
                val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                mHiddenApiWarningShown.setBoolean(activityThread, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Deletes the folder's contents but keeps the folder. It returns silently when the folder is
     * null, missing, not a folder, or cannot be listed.
     */
    fun clearDir(sharedPFileDir: File?) {
        if (sharedPFileDir == null || !sharedPFileDir.exists()) {
            return
        }
        if (!sharedPFileDir.isDirectory) {
            return
        }
        val files = sharedPFileDir.listFiles() ?: return

        for (file in files) {
            deleteDirAndFile(file)
        }

        return
    }

    /**
     * Deletes children first and then the folder itself. A folder that still holds a kept file is
     * not removed, because File.delete fails on a non-empty folder; callers ignore the result.
     */
    fun deleteDir(file: File?) {
        if (file == null || !file.exists()) {
            return
        }
        if (!file.isDirectory) {
            return
        }
        val files = file.listFiles() ?: return

        for (childFile in files) {
            deleteDirAndFile(childFile)
        }

        deleteDirOrFile(file)

        return
    }

    private fun deleteDirAndFile(file: File?) {
        if (file == null || !file.exists()) {
            return
        }
        if (file.isFile) {
            // Files named app_agreements.xml or message.xml are kept at any depth; folders recurse
            // through deleteDir.
            if (file.name != "app_agreements.xml" && file.name != "message.xml") {
                deleteDirOrFile(file)
            }
            return
        }
        deleteDir(file)
    }

    fun deleteDirOrFile(file: File): Boolean {
        return file.delete()
    }

    var frontCount = AtomicInteger(0)
    var isInBG = AtomicBoolean(false)

    /**
     * Written by checkAppVersion and read or replaced by parseAppConfigs, so the two must run in
     * that order.
     */
    private var backupEntName: String = ""

    /**
     * Called only in the main process from onCreate, before any WebView is created, because a data
     * directory suffix can only be set before WebView is first used in a process.
     */
    private fun initWebViewSetting() {
        // 兼容9.0多进程访问同一个文件异常崩溃问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val process = getProcessName()
            val regex = ":".toRegex()
            // Example: "pkg:remoteGuardian" yields the suffix "remoteGuardian". A main process
            // name with no colon uses the whole name.
            val split = process.split(regex).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split.size > 1) {
                WebView.setDataDirectorySuffix(split[1])
            } else {
                WebView.setDataDirectorySuffix(split[0])
            }
        }
    }

    companion object {
        const val APP_TAG: String = "QuaroraApp"
        private const val LAST_ENTER_FOREGROUND_DATE = "lastEnterForegroundDate"
        private const val WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER"
        /**
         * Starts as true on each process start, and onCreate reads it only after checkAppVersion
         * may have changed it.
         */
        var delayInit: Boolean = true
        /**
         * Set in onCreate; reading it or instance before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var quaroraApplication: QuaroraApplication

        @JvmStatic
        val instance: Application
            get() = quaroraApplication
    }
}
