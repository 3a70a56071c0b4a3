package com.ixrenix.apaas.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import com.facebook.soloader.SoLoader
import com.meituan.android.walle.WalleChannelReader
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.ixrenix.apaas.android.lightform.LightFormRegister
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity
import com.ixrenix.apaas.android.login.userlogin2.LoginActivity
import com.ixrenix.apaas.android.visitflow.VisitflowRegister
import com.ixrenix.apaas.app.jpush.JPush
import com.ixrenix.apaas.engine.QuaroraEngine
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.LoginNavigatorHolder
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.logLifecycle
import com.ixrenix.apaas.servicese.flyeye.extension.groupId
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ApplicationProbe
import com.ixrenix.apaas.servicese.flyeye.utils.ProcessUtil
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.vm.TableSwitcher
import com.ixrenix.apaas.vm.VMService
import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.activity.WebActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.toast.QuaroraToast
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister
import com.ixrenix.smart.widget.spu.SPUNativeRegister
import com.ixrenix.quarora.AINativeRegister
import com.ixrenix.quarora.LinkModelRegister
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.XtAssistantImpl
import com.ixrenix.quarora.apaas.contacts.ContactLinearRegister
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity
import com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity
import com.ixrenix.quarora.commonwebview.SmartCommonWebViewExtension
import com.ixrenix.quarora.database.BaseDataSqliteHelper
import com.ixrenix.quarora.external.IDataScanPdaAction
import com.ixrenix.quarora.message.AppMessagePageRegister
import com.ixrenix.quarora.visittimeline.VisitTimeLineRegister
import com.ixrenix.quarora.webview.activity.WebViewerActivity
import com.ixrenix.quarora.xiaotong.XtAssistantHelper
import ixrenix.quarora.lanling.LanlingActivityRegister
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Has no members, so loading it does nothing.
 */
object AppInitialization {
}

/**
 * Number of activities started and not yet stopped; reaching zero in onActivityStopped marks the
 * app as backgrounded.
 */
var frontCount = AtomicInteger(0)
/**
 * Starts false, so the first onActivityStarted after launch runs no foreground handling; it is set
 * true only when frontCount drops to zero.
 */
var isInBG = AtomicBoolean(false)
/**
 * Despite the name, the value stored under this key is the millisecond timestamp of the last move
 * to background, or "" once cleared.
 */
private const val LAST_ENTER_FOREGROUND_DATE: String = "lastEnterForegroundDate"

fun init() {

    // MMKV 初始化
    MMKV.initialize(QuaroraApplication.quaroraApplication)

    // 踢线跳转页配置
    LoginNavigatorHolder.register(AppLoginNavigator())

    //初始化飞眼
    initFlyEye()
    QuaroraServicese.startup()
    //引用engine
    QuaroraEngine.startup()

    initTable2()

    // 微应用引擎
    VMService.startup()

    // 审批模块注册
    AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService")
    AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService")
    AppApprovalService.start()

    //注册轻表单组件
    LightFormRegister.register()

    SPUNativeRegister.register()

    //注册LinkModel
    LinkModelRegister.register()

    //注册通讯录联系人组件
    ContactLinearRegister.register()

    //注册LanlingActivityRegister
    LanlingActivityRegister.register()

    //注册消息中心页面
    AppMessagePageRegister.register()
    //注册微信分享的ID
    initWeChatID()

    SoLoader.init(QuaroraApplication.quaroraApplication, false)
    //极光推送
    JPush.init(QuaroraApplication.quaroraApplication)

    VisitflowRegister.register()
    //注册native方法
    NativeRegister.register()

    // 超级助手：注册 native 方法
    AINativeRegister.register()

    //注册webview外接组件 拜访轨迹
    VisitTimeLineRegister.register()
    //初始化基础数据
    BaseDataSqliteHelper.initGreenDaoBaseData(QuaroraApplication.quaroraApplication)

    // X5 is started only in the main process, whose name equals the package name.
    if (ProcessUtil.getProcessName() == ApplicationContext.getContext().packageName) {
        initX5QbSDK()
    }
    initBuglyCashReport()
    XtAssistantHelper.init(QuaroraApplication.quaroraApplication)
    XtAssistantHelper.setNavigationCallback(XtAssistantImpl())
    // Counts one activity as already started before the lifecycle callbacks are registered below,
    // so a stop for an activity whose start this listener never saw does not push the counter
    // below zero.
    if (QuaroraApplication.delayInit) {
        frontCount.getAndAdd(1)
    }

    //注册web嵌套的扩展js方法
    FormInteractiveViewJSRegister.register(SmartCommonWebViewExtension::class.java)
    registerActivityLifeCycle()
    IconDataManager.init(QuaroraApplication.quaroraApplication)

    IDataScanPdaAction.registerSelf()
}

private fun initFlyEye() {

    // If FlyEye fails to initialise, the CREATED event is not logged.
    if (!FlyEye.init(ApplicationContext.getContext())) return

    ApplicationProbe.Lifecycle.CREATED.logLifecycle()
}

private fun initWeChatID() {
    SPHelper.putString(
        "wechat_app_id",
        "YOUR_WECHAT_APP_ID"
    )

}

private fun initTable2() {
    var entName = ""
    // With no last-login enterprise, TableSwitcher receives an empty name.
    if (UserInfoDB.getLastLoginEntInfo() != null) {
        entName = UserInfoDB.getLastLoginEntInfo().entName
    }
    TableSwitcher.init(ApplicationContext.getContext(), entName)
}

private fun initX5QbSDK() {
    X5Manager.startX5Directly(QuaroraApplication.quaroraApplication)
}

private fun initBuglyCashReport() {
    val context = QuaroraApplication.quaroraApplication
    val packageName: String = context.packageName
    val processName = getProcessName(Process.myPid())
    val strategy = CrashReport.UserStrategy(context)
    // Crash reports upload from the main process, and also when the process name could not be
    // read.
    strategy.isUploadProcess = processName == null || processName == packageName
    // 初始化Bugly
    CrashReport.initCrashReport(
        QuaroraApplication.quaroraApplication, "YOUR_BUGLY_APP_ID", false,
        strategy
    )

    try {
        // Identity and channel are set only when the process name is known and is the main
        // process. A null channel falls back to "market". Any failure is printed and ignored so
        // startup continues.
        if (!processName.isNullOrEmpty() && packageName == processName) {
            CrashReport.setUserId(DeviceInfo.getDeviceCode())
            CrashReport.setDeviceId(
                QuaroraApplication.quaroraApplication, DeviceInfo.getDeviceCode()
            )
            CrashReport.setDeviceModel(
                QuaroraApplication.quaroraApplication, DeviceInfo.getDeviceVer()
            )

            // 设置渠道号
            CrashReport.setAppChannel(
                QuaroraApplication.quaroraApplication,
                WalleChannelReader.getChannel(ApplicationContext.getContext()) ?: "market"
            )
        }
    } catch (e: Throwable) {
        println(e)
    }
}

/**
 * Reads /proc/<pid>/cmdline, which has no newline and ends in NULs, so readLine returns the whole
 * content. Trimming every char <= ' ' strips those NULs and spaces, e.g. "app:push\0" becomes
 * "app:push". Returns null if the file is empty or unreadable.
 */
private fun getProcessName(pid: Int): String? {
    var reader: BufferedReader? = null
    return try {
        reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
        var processName = reader.readLine()
        if (!processName.isNullOrEmpty()) {
            processName = processName.trim { it <= ' ' }
        }
        processName
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        null
    } finally {
        try {
            reader?.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
    }
}

private fun registerActivityLifeCycle() {
    QuaroraApplication.quaroraApplication
        .registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // While user info is incomplete or there is no last-login enterprise, any activity
                // outside this list of welcome, login, password, web and support screens is
                // replaced by WelcomeActivity.
                if ((UserInfo.isIncomplete() || UserInfoDB.getLastLoginEntInfo() == null) && activity !is WelcomeActivity
                    && activity !is WebActivity && activity !is LoginActivity
                    && activity !is EnterpriseLoginActivity && activity !is OnlineServiceActivity
                    && activity !is RetrievePasswordActivity && activity !is ModifyPwdActivity
                    && activity !is InitialModifyActivity && activity !is WebViewerActivity
                    && activity !is WebBrowserActivity && activity !is SupportCenterActivity
                ) {
                    activity.logLifecycle(ActivityProbe.Lifecycle.WSCREATED)
                    LoginOperation.forceLogoutIfNeed()
                    //清空进入前台的时间
                    SPHelper.putString(
                        "default",
                        LAST_ENTER_FOREGROUND_DATE,
                        ""
                    )

                    val intent = Intent(activity, WelcomeActivity::class.java)
                    // NEW_TASK is required when starting from the application context. CLEAR_TASK
                    // drops every activity already in the task.
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    QuaroraApplication.quaroraApplication.startActivity(intent)
                    activity.finish()
                } else {
                    // A non-null bundle means the activity is being recreated. The groupId saved
                    // in onActivitySaveInstanceState is logged with it, or "" if none was saved.
                    if (savedInstanceState == null) {
                        activity.logLifecycle(ActivityProbe.Lifecycle.CREATED)
                    } else {
                        val lastActivityGroupId = savedInstanceState.getString("groupId")
                            ?: ""
                        activity.logLifecycle(
                            ActivityProbe.Lifecycle.RESTORECREATED,
                            mutableMapOf<String, Any>(
                                "lastActivityGroupId" to lastActivityGroupId,
                                "isKeepActivitiesEnabled" to isDontKeepActivitiesEnabled(
                                    ApplicationContext.getContext()
                                )
                            )
                        )
                    }
                }
            }

            // 读取系统"不保留活动"开关，读取失败时返回 -1
            fun isDontKeepActivitiesEnabled(context: Context): Int {
                // Returns -1 when the setting cannot be read and 0 when it is not set.
                var enabled = -1
                try {
                    enabled = Settings.Global.getInt(context.contentResolver, "always_finish_activities", 0)
                } catch (e: Exception) {
                }
                return enabled
            }

            override fun onActivityStarted(activity: Activity) {
                frontCount.getAndAdd(1)
                // getAndSet(false) makes the foreground handling run once per
                // background-to-foreground transition, however many activities start.
                if (isInBG.getAndSet(false)) {
                    ActivityRecord.isInBG.getAndSet(false)
                    ApplicationProbe.Lifecycle.ENTERFORCEGROUND.logLifecycle(
                        mutableMapOf<String, Any>(
                            "activityGroupId" to activity.groupId()
                        )
                    )

                    //添加进入前台的计时
                    EngineTaskDB.addIntoForegroundRecord()

                    // Compares calendar days only. Backgrounded at 23:50 and resumed at 00:10 the
                    // next day gives different dates, so the user is force-logged-out and sent to
                    // WelcomeActivity. An empty stored value, as on first launch or after the
                    // clear above, skips the check.
                    try {
                        val nowTs = Date().time.toString()
                        val nowDataStr: String =
                            formatTimestamp(nowTs, DateFormat.yMd)
                        val lastEnterForegroundData = SPHelper.getString(
                            "default",
                            LAST_ENTER_FOREGROUND_DATE, ""
                        )
                        if (!lastEnterForegroundData.isNullOrEmpty()) {
                            val lastDataStr: String = formatTimestamp(
                                lastEnterForegroundData,
                                DateFormat.yMd
                            )
                            if (lastDataStr != nowDataStr) {
                                LoginOperation.forceLogoutIfNeed()
                                val intent = Intent(activity, WelcomeActivity::class.java)
                                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                QuaroraApplication.quaroraApplication.startActivity(intent)
                                activity.finish()

                                // Returning here skips the "onForeground" broadcast and the
                                // STARTED log for this activity.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        // A formatting failure is logged and treated as the same day, so
                        // foreground handling continues.
                        e.printStackTraceAndLog()
                    }

                    GlobalObservable.postUpdate("onForeground")
                }
                activity.logLifecycle(ActivityProbe.Lifecycle.STARTED)
            }

            override fun onActivityResumed(activity: Activity) {
                activity.logLifecycle(ActivityProbe.Lifecycle.RESUMED)
            }

            override fun onActivityPaused(activity: Activity) {
                activity.logLifecycle(ActivityProbe.Lifecycle.PAUSED)
            }

            override fun onActivityStopped(activity: Activity) {
                activity.logLifecycle(ActivityProbe.Lifecycle.STOPPED)
                // The app counts as backgrounded only when the last started activity stops.
                if (frontCount.decrementAndGet() == 0) {
                    isInBG.getAndSet(true)
                    ActivityRecord.isInBG.getAndSet(true)
                    ApplicationProbe.Lifecycle.ENTERBACKGROUND.logLifecycle(
                        mutableMapOf<String, Any>(
                            "activityGroupId" to activity.groupId()
                        )
                    )

                    //添加进入后台的计时
                    EngineTaskDB.addIntoBackgroundRecord()

                    // This timestamp is read back by the day check in onActivityStarted.
                    SPHelper.putString(
                        "default",
                        LAST_ENTER_FOREGROUND_DATE, Date().time.toString()
                    )

                    // Observers are told the app went to background and are asked to stop
                    // recording and playback.
                    GlobalObservable.postUpdate("onBackground")
                    GlobalObservable.postUpdate("stopRecord")
                    GlobalObservable.postUpdate("stopplay")
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                outState.putString("groupId", activity.groupId())
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Any toast tied to this activity is dismissed before it is destroyed.
                QuaroraToast.dismiss(activity)
                activity.logLifecycle(ActivityProbe.Lifecycle.DESTROYED)
            }
        })

}
