/*
 * Decides whether to show a floating agent entry on a host Activity and opens an H5 chat panel
 * from it. showIfNeeded runs checkAsync on the main-thread scope; decide reads the SPU module,
 * fetches the switch on IO and checks the local index.html, and SmartAgentConfig.classify turns
 * this into SHOW, HIDE or RETRYABLE. RETRYABLE goes to scheduleRetry, and SHOW or HIDE sets
 * settled so later hosts reuse lastOutcome. Shared state is mutable fields of a singleton, changed
 * on the main thread. onLogout resets the check state, while onHostDestroyed only cancels jobs and
 * removes the views.
 */
package com.ixrenix.quarora.apaas.agent

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.EntRawResolver
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.widget.util.WidgetUtil
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import com.ixrenix.quarora.xiaotong.XtFloatingIcon
import com.ixrenix.quarora.xiaotong.XtSpeechHost
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 智能体入口管理：按登录态、SPU 模块与服务端开关检查是否显示悬浮入口；
 * 开关开启时显示入口，并触发语音模型预下载（仅 WiFi 下）。
 */
internal object SmartAgentManager {

    private const val LOG_TAG = "SmartAgent"

    /** 底部 Tab 条高度（dp） */
    private const val TAB_HEIGHT_DP = 56

    /** 悬浮球与 Tab 条之间的间隙（dp） */
    private const val FAB_EDGE_GAP_DP = 16

    /**
     * SupervisorJob keeps a failed check, retry or panel job from cancelling the others;
     * Main.immediate runs launched code at once when already on the main thread.
     */
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** 入口悬浮球 */
    private var floatingIcon: XtFloatingIcon? = null

    /** 当前面板（View） */
    private var panel: SmartAgentPanelView? = null

    /** 面板预处理协程 */
    private var panelJob: Job? = null

    /** 检查协程；退出登录或宿主销毁时取消 */
    private var checkJob: Job? = null

    /**
     * Non-null only while a delayed retry waits; it clears itself when it fires, so its isActive
     * doubles as "retry queued".
     */
    private var retryJob: Job? = null

    /**
     * Index into SmartAgentConfig.RETRY_DELAYS_MS; only onLogout resets it, so retries from
     * earlier hosts count toward the limit.
     */
    private var retryCount = 0

    /** 检查已落定（SHOW/HIDE/重试耗尽）：防重入 + 登录态失效时清空以强制重检 */
    @Volatile
    private var settled = false

    /** 最近一次检查结果（落定后供 showIfNeeded 重显判断） */
    @Volatile
    private var lastOutcome: SmartAgentConfig.CheckOutcome? = null

    /** 待显示入口的宿主 Activity */
    private var pendingActivity: WeakReference<Activity>? = null

    /** 全局事件只注册一次 */
    private var observersRegistered = false

    /**
     * Order matters: a settled result short-circuits everything, then a queued retry, then login
     * state, and only then is the host recorded and a check started.
     */
    fun showIfNeeded(activity: Activity) {
        registerObserversOnce()
        if (activity.isFinishing || activity.isDestroyed) return
        // 已落定：结果为 SHOW 时直接在此 Activity 上重显悬浮球，不重新检查配置。
        if (settled) {
            if (lastOutcome == SmartAgentConfig.CheckOutcome.SHOW) {
                pendingActivity = WeakReference(activity)
                showIcon(activity)
            }
            return
        }
        // 重试已在排队时：不重复排队
        if (retryJob?.isActive == true) return
        if (!BizContext.isLogined || UserInfo.isIncomplete()) return
        // 记录宿主后发起检查
        pendingActivity = WeakReference(activity)
        // A check in flight will pick up the pendingActivity just stored, so no second check is
        // needed.
        if (checkJob?.isActive == true) return
        checkAsync()
    }

    /**
     * 宿主回到前台时调用。
     */
    fun onHostForeground() {
        // 排队中的重试：回前台立即触发，不空等
        val job = retryJob
        // Nothing to do unless a retry is waiting; the delay is skipped by cancelling it and
        // checking now, without advancing retryCount.
        if (job == null || !job.isActive) return
        retryJob = null
        job.cancel()

        if (pendingActivity?.get() != null) checkAsync()
    }

    /** 退出登录：取消检查与重试，重置检查状态并隐藏入口。 */
    fun onLogout() {
        // Clearing settled and lastOutcome forces the next showIfNeeded to run a fresh check for
        // the new login.
        checkJob?.cancel()
        checkJob = null
        retryJob?.cancel()
        retryJob = null
        retryCount = 0
        settled = false
        lastOutcome = null
        hide()
    }

    /** 宿主销毁时清场：取消检查/重试，隐藏入口。 */
    fun onHostDestroyed() {
        // Unlike onLogout, settled, lastOutcome and retryCount survive, so a later host gets a
        // SHOW result reshown without a new check.
        checkJob?.cancel()
        checkJob = null
        retryJob?.cancel()
        retryJob = null
        hide()
    }

    /** 销毁入口并关闭面板 */
    fun hide() {
        floatingIcon?.destroy()
        floatingIcon = null
        panel?.dismissSafely()
        panel = null
    }

    /** 面板是否已挂到视图树 */
    fun isPanelShowing(): Boolean = panel?.parent != null

    /** 关闭面板*/
    fun closePanel() {
        panel?.dismissSafely()
    }

    /**
     * Both events route to onLogout; the flag keeps repeated showIfNeeded calls from adding
     * duplicate observers.
     */
    private fun registerObserversOnce() {
        if (observersRegistered) return
        observersRegistered = true
        GlobalObservable.addObserver("exitXt") { onLogout() }
        GlobalObservable.addObserver("relogin") { onLogout() }
    }

    /** 异步查询开关并按结果显示/隐藏 */
    private fun checkAsync() {
        checkJob = scope.launch {
            val outcome = try {
                decide()
            } catch (e: Throwable) {
                Log.w(LOG_TAG, "Agent 入口检查异常", e)
                SmartAgentConfig.CheckOutcome.RETRYABLE
            }
            // A job cancelled by logout or host destruction stops here, so a stale or
            // cancellation-made outcome is never applied.
            if (!isActive) return@launch
            when (outcome) {
                SmartAgentConfig.CheckOutcome.SHOW -> {
                    settled = true
                    lastOutcome = SmartAgentConfig.CheckOutcome.SHOW
                    Log.i(LOG_TAG, "瞳瞳开关=ON：显示入口，并触发语音模型预下载检查（详见 chatvm 日志）")
                    // The icon appears only if the recorded host is still referenced; speech init
                    // and preload run either way.
                    pendingActivity?.get()?.let { showIcon(it) }
                    XtSpeechHost.init(ApplicationContext.context)
                    XtSpeechHost.preloadIfWifi()
                }
                SmartAgentConfig.CheckOutcome.HIDE -> {
                    Log.i(LOG_TAG, "Agent 开关关闭或无配置，不显示入口")
                    // lastOutcome is not set to HIDE, so settled blocks rechecks while
                    // showIfNeeded reshows nothing.
                    settled = true
                    hide()
                }
                SmartAgentConfig.CheckOutcome.RETRYABLE -> scheduleRetry()
            }
        }
    }

    private fun scheduleRetry() {
        // With a delay array of 3 entries, retryCount values 0, 1 and 2 schedule retries and the
        // fourth failure settles for the session.
        if (retryCount >= SmartAgentConfig.RETRY_DELAYS_MS.size) {
            Log.i(LOG_TAG, "Agent 检查重试耗尽，本会话放弃")
            settled = true
            return
        }
        // Post-increment: the first retry waits RETRY_DELAYS_MS[0] and logs as attempt 1.
        val delayMs = SmartAgentConfig.RETRY_DELAYS_MS[retryCount++]
        Log.i(LOG_TAG, "Agent 检查为暂态失败，${delayMs}ms 后重试（第 ${retryCount} 次）")
        retryJob = scope.launch {
            delay(delayMs)
            // Cleared before checking so the retry guard in showIfNeeded no longer blocks.
            retryJob = null
            val act = pendingActivity?.get()
            // If the host is gone no check runs and settled stays false, so the next showIfNeeded
            // starts over.
            if (act != null && !act.isFinishing && !act.isDestroyed) checkAsync()
        }
    }

    /** 查询 SPU + 服务端开关 + 本地 H5 资源，产出入口显隐判定 */
    private suspend fun decide(): SmartAgentConfig.CheckOutcome {
        // SPU 管理器取值异常时按未就绪处理
        val moduleManager = runCatching { SpuCoreControll.getModuleManger() }
            .onFailure { Log.w(LOG_TAG, "SPU manager 未就绪", it) }
            .getOrNull()
            ?: return SmartAgentConfig.classify(
                false, true, true, SmartAgentConfig.SwitchState.NOT_FOUND, true
            )
        // The early classify calls mirror the final call's argument order, with false in the slot
        // for the missing piece.
        val smartAgentModule = runCatching {
            moduleManager.findModuleDefineInfo("common_smartagent").firstOrNull()
        }.getOrNull()
            ?: return SmartAgentConfig.classify(
                true, false, true, SmartAgentConfig.SwitchState.NOT_FOUND, true
            )

        // If the fetch fails, classify receives configFetched=false with NOT_FOUND.
        var configFetched = false
        var switchState = SmartAgentConfig.SwitchState.NOT_FOUND
        // runCatching also catches cancellation from withContext; checkAsync discards the result
        // afterwards via isActive.
        runCatching {
            withContext(Dispatchers.IO) {
                fetchSwitchState(smartAgentModule.modulekey, smartAgentModule.moduleversion)
            }
        }.onSuccess {
            configFetched = true
            switchState = it
        }.onFailure {
            Log.w(LOG_TAG, "Agent 配置查询失败", it)
        }

        // Resource presence is passed to classify even when the switch is off; only ON plus a
        // missing file is logged.
        val hasResource = h5IndexFile().isFile
        if (switchState == SmartAgentConfig.SwitchState.ON && !hasResource) {
            Log.w(LOG_TAG, "Agent 开关开启但本地 H5 资源缺失：${h5IndexFile().absolutePath}")
        }
        return SmartAgentConfig.classify(true, true, configFetched, switchState, hasResource)
    }

    /** 按模块 key/版本同步请求业务配置，解析出智能体开关状态 */
    private fun fetchSwitchState(
        moduleKey: String,
        moduleVersion: String
    ): SmartAgentConfig.SwitchState {
        val url = "/api/${moduleKey}/${moduleVersion}/bizconf/getconfigdata"
        // The request blocks the calling thread, which is why decide runs this on Dispatchers.IO.
        val result = BizTaskGroup().request(BizServiceTask::class) {
            it.postBizURIRequest2(url, mapOf("modulekey" to "common_smartagent"))
        }
        return SmartAgentConfig.parseSwitchConfig(result.dataAsJson())
    }

    private fun showIcon(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Destroys any earlier icon and panel first, so at most one icon is tracked; if content is
        // missing the host ends up with none.
        hide()
        val icon = XtFloatingIcon("SmartAgentIconPosition", true)
        icon.onClick = { openDialog(activity) }
        // At 2 px per dp with a 48 px navigation inset, the offset is 112 + 48 + 32 = 192 px above
        // the page bottom.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // 距页面底 = Tab 条高度 + 底部导航栏安全区 + 间隙
        icon.showIcon(
            content,
            WidgetUtil.dpToPixel(activity, TAB_HEIGHT_DP) + safeBottomPx(activity) +
                WidgetUtil.dpToPixel(activity, FAB_EDGE_GAP_DP)
        )
        floatingIcon = icon
    }

    /**
     * 底部导航栏安全区高度（px），取不到时为 0。
     */
    private fun safeBottomPx(activity: Activity): Int =
        runCatching {
            // Root insets are null until the decor view is attached, and any failure also yields
            // 0.
            ViewCompat.getRootWindowInsets(activity.window.decorView)
                ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
        }.getOrNull() ?: 0

    /**
     * Both checks are needed: the panel is attached only after panelJob's injection finishes, so
     * the job guards the gap.
     */
    private fun openDialog(activity: Activity) {
        // 防重入：已打开（加到了视图树）则忽略
        if (panel?.parent != null || panelJob?.isActive == true) return
        panel = null
        val view = SmartAgentPanelView(activity)
        // When the panel closes, the icon is unhidden and reset to its default state.
        view.onDismissed = {
            floatingIcon?.setPanelHidden(false)
            floatingIcon?.resetToDefault()
        }
        panel = view
        panelJob = scope.launch {
            // 在 IO 线程确保本地入口页已完成注入
            val js = h5IndexFile()
            withContext(Dispatchers.IO) { SmartAgentWebView.ensureLocalInjection(view.context, js) }
            // 预处理完成时 Activity 可能已结束，此时不再显示面板
            launch(Dispatchers.Main.immediate) {
                if (activity.isFinishing || activity.isDestroyed) return@launch
                // hide() or a newer openDialog may have replaced panel during injection; the stale
                // view is then dropped.
                if (panel !== view) return@launch
                floatingIcon?.resetToDefault()
                view.show(activity, js.absolutePath, buildH5Context(), "")
                floatingIcon?.setPanelHidden(true)
            }
        }
    }

    /**
     * Path is per user, so switching accounts looks for a different copy of the resource.
     */
    private fun h5IndexFile(): File = File(
        appFilesDirPath(),
        "${UserInfo.getUserUniqueID()}/resFiles/ai-chat-markdown/index.html"
    )

    /** 组装 H5 页面所需的上下文 */
    private fun buildH5Context(): SmartAgentConfig.H5Context {
        // Without a last-login enterprise, the name and business fields fall back to empty
        // strings.
        val entInfo = UserInfoDB.getLastLoginEntInfo()
        val entraw = entInfo?.entraw
        val raw = EntRawResolver.resolve(entraw)
        val tenantcode = UserInfo.tenantCode ?: ""
        val envname = entInfo?.entName ?: ""
        // userinfo 只填环境与租户字段，模块相关字段留空
        val userinfo = JSONObject().apply {
            put("envid", raw.envId)
            put("envname", envname)
            put("tenantcode", tenantcode)
            put("modulecode", "")
            put("modulekey", "")
            put("modulename", "")
            put("moduleversion", "")
            put("versioncode", "")
            put("versionnum", "")
        }
        // axiosBaseUrl and business carry the same value; isDebugger is "1" only when tracing is
        // on.
        return SmartAgentConfig.H5Context(
            softVersion = DeviceUtil.getClientVersion().joinToString(""),
            systemVersion = DeviceUtil.getSysVersion(),
            deviceInfo = DeviceUtil.getDeviceInfo(),
            token = TokenStore.token,
            refreshToken = TokenStore.refreshToken,
            tokenExpires = TokenStore.tokenExpires,
            axiosBaseUrl = entInfo?.business ?: "",
            business = entInfo?.business ?: "",
            smartAgent = SmartAgentConfig.resolveSmartAgentAddress(entraw),
            envName = envname,
            tenantCode = tenantcode,
            isDebugger = if (Tracing.isOn()) "1" else "",
            contextJson = userinfo.toString()
        )
    }
}
