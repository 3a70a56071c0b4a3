/*
 * Hosts one speech-recognition session at a time for an event consumer. It keeps the engine state
 * machine (IDLE → PREPARING → READY → RECORDING and back) and turns recognizer callbacks into map
 * events pushed through eventSink. It also runs model-package downloads and repairs on a
 * main-thread coroutine scope. init must run first, since every other entry point reads appContext
 * and reports NOT_READY or returns early without it. prepare loads the engine, or in local mode
 * with missing models starts a download that loads it afterwards; startRec and stopRec then drive
 * a single recording keyed by activeRequestId, while the downloading flag turns away a second
 * package task.
 */
package com.ixrenix.quarora.xiaotong

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.ixrenix.apaas.utils.DesUtil
import com.ixrenix.quarora.speech.ModelCatalog
import com.ixrenix.quarora.speech.ModelManager
import com.ixrenix.quarora.speech.ModelPackageManager
import com.ixrenix.quarora.speech.XtSpeechConfig
import com.ixrenix.quarora.speech.XtSpeechError
import com.ixrenix.quarora.speech.XtSpeechProvider
import com.ixrenix.quarora.speech.XtSpeechRecognizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 小瞳语音组件能力宿主。
 *
 * 职责：管引擎生命周期（prepare/release）/ 麦克风权限前置检查 / requestId 路由 /
 * 事件发射（ready / partial / final / timeout / volume / released / error）。
 * 另负责语音模型包的下载、修复式重置与进度回传。
 */
object XtSpeechHost {
    /**
     * 700 × 1024 × 1024 = 734,003,200 bytes; memoryAvailable refuses a local engine load when the
     * system reports less available memory than this.
     */
    private const val LOW_AVAIL_MEM_BYTES = 700L * 1024 * 1024

    /** 引擎会话状态（单会话）。 */
    enum class State { IDLE, PREPARING, READY, RECORDING }

    /**
     * Receives every event and error payload; while it is null, emit and emitError drop payloads
     * through the safe call.
     */
    @Volatile var eventSink: ((Map<String, Any?>) -> Unit)? = null

    /**
     * Set only by the first init; null means init has not run, which makes the public entry points
     * report NOT_READY or return early.
     */
    @Volatile private var appContext: Context? = null

    /** 自动下载开关（默认关闭）。 */
    @Volatile var autoDownloadEnabled: Boolean = false
    /**
     * Created lazily by ensureRecognizer and dropped only by onTrimMemoryComplete, so repeated
     * prepare calls reuse one instance.
     */
    @Volatile private var recognizer: XtSpeechRecognizer? = null
    @Volatile private var state: State = State.IDLE
    /** 当前会话 requestId（由 startRec 注入；同时只有一个会话）。 */
    @Volatile private var activeRequestId: String? = null
    /** 最近一次引擎加载耗时（ms）。 */
    @Volatile private var lastLoadMs: Long = 0L

    /** 配置：本地模式 / 在线模式。 */
    internal val CONFIG = XtSpeechConfig()
    /**
     * Online profile with utterances capped at 8,000 ms and no post-speech silence wait;
     * activeConfig picks it whenever the current provider is REMOTE.
     */
    private val REMOTE_CONFIG = XtSpeechConfig(maxUtteranceMs = 8_000, postSpeechSilenceMs = 0L)

    private fun isRemote(): Boolean = XtSpeechRecognizer.currentProvider() == XtSpeechProvider.REMOTE
    private fun activeConfig(): XtSpeechConfig = if (isRemote()) REMOTE_CONFIG else CONFIG

    /**
     * Later calls with other contexts are ignored. The manifest decryptor installed here turns any
     * decryption exception into null through runCatching.
     */
    fun init(context: Context) {
        if (appContext == null) {
            appContext = context.applicationContext
            ModelPackageManager.manifestBodyDecryptor = { body ->
                runCatching { DesUtil.decrypt(body, String(DesUtil.SECURITY_KEY, Charsets.UTF_8)) }.getOrNull()
            }
        }
    }

    // —— 查询/命令 ——
    fun stateName(): String = when (state) {
        // PREPARING and IDLE both report "not_ready", so consumers cannot tell a load in progress
        // from an unloaded engine.
        State.READY -> "ready"; State.RECORDING -> "recording"; else -> "not_ready"
    }
    fun modelId(): String = if (isRemote()) "online-2pass" else "two-pass-v2"
    /** 是否正在录音。 */
    fun isRecording(): Boolean = state == State.RECORDING
    /**
     * loadMs is added only while READY after a positive load time; e.g. READY with lastLoadMs 1200
     * adds loadMs=1200, while RECORDING omits it.
     */
    fun snapshot(): Map<String, Any> = buildMap {
        put("state", stateName())
        put("model", modelId())
        put("maxSessionMs", activeConfig().maxUtteranceMs.toLong())
        if (state == State.READY && lastLoadMs > 0L) put("loadMs", lastLoadMs)
    }

    /** 预热：异步把引擎拉入 READY。已 READY / 加载中 / 下载中幂等返回；本地模型缺失时按自动下载开关下载或发 error。 */
    fun prepare() {
        val ctx = appContext ?: run {
            emitError(null, "NOT_READY", "宿主未初始化（须先 init）"); return
        }
        // These three guards return silently, with no event for the caller.
        if (state == State.READY) return
        if (state == State.PREPARING) return
        if (downloading) return
        // Remote mode skips the memory and model checks and hands the recognizer the online
        // profile; the result arrives through hostListener.onReady or onError.
        if (isRemote()) {
            state = State.PREPARING
            ensureRecognizer().prepare(ctx, REMOTE_CONFIG, hostListener)
            return
        }
        if (!memoryAvailable(ctx)) {
            emitError(null, "NOT_READY", "可用内存不足，已取消引擎加载，请稍后再试"); return
        }
        // 本地档：模型齐（含标点包探测）才加载；缺失时自动下载开则后台下载后再加载，关则发 error
        state = State.PREPARING
        // Runs after state becomes PREPARING, so a second prepare during the check or the download
        // stops at the PREPARING guard.
        val ms = ModelManager.checkReady(ctx, CONFIG)
        // Both the model check and the punctuation probe must pass; a missing punctuation
        // directory alone routes to the download path.
        if (ms.ready && !punctMissing(ctx)) {
            ensureRecognizer().prepare(ctx, CONFIG, hostListener)
            return
        }
        if (!autoDownloadEnabled) {
            state = State.IDLE
            Log.i("chatvm", "模型缺失且自动下载已关闭：请到「高级设置 → 语音解析」手动下载")
            emitError(null, "NOT_READY", "语音模型未下载，请到「高级设置 → 语音解析」手动下载")
            return
        }
        // State stays PREPARING for the whole download; startMissingDownload moves it on when the
        // task finishes.
        startMissingDownload(ctx)
    }

    /** 标点包启用但本地解析不到标点包目录时视为缺失。 */
    private fun punctMissing(ctx: Context): Boolean =
        CONFIG.punctEnabled && ModelCatalog.resolvePunctDir(ctx) == null

    /** 启动预下载：仅在自动下载开启且处于 Wi-Fi 时进行；已在下载或模型已就绪则跳过。 */
    fun preloadIfWifi() {
        // Each skip below is only logged; no event reaches eventSink.
        if (!autoDownloadEnabled) {
            Log.i("chatvm", "预下载跳过：自动下载已关闭（autoDownloadEnabled=false，曈曈上线前默认不开）")
            return
        }
        val ctx = appContext ?: run {
            Log.i("chatvm", "预下载跳过：宿主未初始化"); return
        }
        if (downloading) {
            Log.i("chatvm", "预下载跳过：已有下载任务进行中"); return
        }
        // 引擎已就绪但标点包缺失时仍需下载
        if (state == State.READY && !punctMissing(ctx)) {
            Log.i("chatvm", "预下载跳过：引擎已就绪（含标点包探测）"); return
        }
        if (!ModelPackageManager.isWifi(ctx)) {
            Log.i("chatvm", "预下载跳过：当前非 Wi-Fi（${ModelPackageManager.networkDiag(ctx)}）——蜂窝下将在进入瞳瞳面板时懒加载")
            return
        }
        // Covers an engine that is not loaded while its files are already complete, avoiding a
        // redundant download.
        if (ModelManager.checkReady(ctx, CONFIG).ready && !punctMissing(ctx)) {
            Log.i("chatvm", "预下载跳过：模型已就绪（本地完整，含标点包探测）"); return
        }
        Log.i("chatvm", "瞳瞳已启用且 Wi-Fi 可用：开始静默预下载语音模型")
        // The result is only logged; unlike startMissingDownload, nothing loads the engine
        // afterwards.
        downloadMissingModels { ok -> Log.i("chatvm", "语音模型静默预下载结束：${if (ok) "全部就位" else "存在失败包（设置页可重置重试）"}") }
    }

    /**
     * On success it re-enters PREPARING and loads the local profile; on failure it resets to IDLE
     * and emits NOT_READY with a null requestId.
     */
    private fun startMissingDownload(ctx: Context) {
        downloadMissingModels { ok ->
            if (ok) { state = State.PREPARING; ensureRecognizer().prepare(ctx, CONFIG, hostListener) }
            else { state = State.IDLE; emitError(null, "NOT_READY", "模型下载失败，请检查网络后重试") }
        }
    }

    /**
     * 按当前配置下载缺失的模型包。
     * 任务级标记 [downloading] 防并发；进度回传给 [lastDownloadProgress] 与已订阅的监听器。
     */
    @Volatile internal var downloading: Boolean = false
    /**
     * Overwritten by each progress callback and never cleared when a task ends, so it keeps the
     * last reported value.
     */
    @Volatile var lastDownloadProgress: DownloadProgress? = null
        private set
    /** 下载进度监听：(packageId, phase, percent)。 */
    private val progressListeners = CopyOnWriteArrayList<(String, String, Int) -> Unit>()

    /**
     * Without appContext it calls onFinished(false) at once, but while another task holds
     * downloading it returns without calling onFinished.
     */
    fun downloadMissingModels(onFinished: (Boolean) -> Unit) {
        val ctx = appContext ?: return onFinished(false)
        if (downloading) return
        downloading = true
        val t0 = System.currentTimeMillis()
        Log.i("chatvm", "语音模型下载任务启动（包含 manifest 拉取与完整性校验）")
        hostScope.launch {
            val missing = ModelPackageManager.ensureForConfig(ctx, CONFIG, progressHandler())
            // Cleared before the result is processed, so code run from onFinished already sees
            // isDownloading() false.
            downloading = false
            // 标点包（punct_int8）下载失败不阻塞整体结果，仅日志提示；其余包失败才置 !ok
            val punctFailed = missing.filter { it == "punct_int8" }
            // Example: missing = [punct_int8, another id] gives blocking = [another id] and ok
            // false; missing = [punct_int8] alone gives ok true.
            val blocking = missing - punctFailed.toSet()
            if (punctFailed.isNotEmpty()) Log.w("chatvm", "标点包下载失败（不阻塞，FINAL 裸文本降级）：$punctFailed")
            val ok = blocking.isEmpty()
            markLastDownload(ctx, ok)
            Log.i("chatvm", "语音模型下载任务结束：${if (ok) "全部就位${if (punctFailed.isNotEmpty()) "（标点包除外）" else ""}" else "失败包=$blocking"}，耗时 ${(System.currentTimeMillis() - t0)/1000}s")
            onFinished(ok)
        }
    }

    /** 订阅下载进度。 */
    fun addProgressListener(l: (String, String, Int) -> Unit) { progressListeners.add(l) }
    fun removeProgressListener(l: (String, String, Int) -> Unit) { progressListeners.remove(l) }
    fun isDownloading(): Boolean = downloading
    /** 本地模型是否齐全（下载中或检查出错返 false）。 */
    fun isModelReady(): Boolean {
        // A running download reports false even when files are complete, and an exception from
        // checkReady also counts as not ready.
        if (downloading) return false
        val ctx = appContext ?: return false
        return runCatching { ModelManager.checkReady(ctx, CONFIG).ready }.getOrDefault(false)
    }
    /** 解析就绪档位：下载中优先，其次本地模型是否就绪。 */
    fun parseStatus(): ParseStatus = when {
        downloading -> ParseStatus.DOWNLOADING
        isModelReady() -> ParseStatus.READY
        else -> ParseStatus.NOT_STARTED
    }

    /** 设置页"修复式重置"：对当前配置的模型包做修复（按需重下），结果回调 (成功, 失败说明)。 */
    fun resetAndRepair(onResult: (Boolean, String) -> Unit) {
        // Unlike downloadMissingModels, every exit reports through onResult, including the busy
        // case.
        val ctx = appContext ?: return onResult(false, "宿主未初始化")
        if (downloading) return onResult(false, "已有下载任务进行中，请稍后再试")
        downloading = true
        val t0 = System.currentTimeMillis()
        Log.i("chatvm", "语音模型修复式重置启动（清版本标记 → manifest 比对 → 按需重下）")
        hostScope.launch {
            // Repairs every package id of the local profile; here a failed punctuation package
            // also counts as failure.
            val failed = ModelPackageManager.repairPackages(ctx, ModelPackageManager.packageIdsFor(CONFIG), progressHandler())
            downloading = false
            val ok = failed.isEmpty()
            markLastDownload(ctx, ok)
            Log.i("chatvm", "语音模型修复式重置结束：${if (ok) "全部就位" else "失败包=$failed"}，耗时 ${(System.currentTimeMillis() - t0)/1000}s")
            onResult(ok, if (ok) "" else "失败包：$failed")
        }
    }

    /** 上次下载时刻与结果（SP `last_download_time/ok` 持久化）。空 = 从未下载过。 */
    fun lastDownloadSummary(): String {
        val ctx = appContext ?: return ""
        val sp = ctx.getSharedPreferences("quarora_speech_models", Context.MODE_PRIVATE)
        val t = sp.getLong("last_download_time", 0L)
        // Zero is the stored default, meaning no download has been recorded, and the summary is
        // then empty.
        if (t == 0L) return ""
        val ok = sp.getBoolean("last_download_ok", false)
        // The pattern gives month-day and 24-hour time with no year.
        val fmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        return "上次下载：${fmt.format(Date(t))} ${if (ok) "成功" else "失败"}"
    }

    private fun markLastDownload(ctx: Context, ok: Boolean) {
        ctx.getSharedPreferences("quarora_speech_models", Context.MODE_PRIVATE).edit()
            .putBoolean("last_download_ok", ok)
            .putLong("last_download_time", System.currentTimeMillis())
            .apply()
    }

    /** 下载进度回调：缓存最近一次进度到 [lastDownloadProgress]、转发给订阅者，
     *  并按 10% 粒度（非 download 阶段只记一次）打日志。 */
    private fun progressHandler(): ModelPackageManager.ProgressListener {
        // Each handler has its own counter, so every download or repair task starts its log
        // bucketing fresh.
        var lastIntPct = -1
        return ModelPackageManager.ProgressListener { packageId, phase, pct ->
            lastDownloadProgress = DownloadProgress(packageId, phase, pct)
            progressListeners.forEach { it(packageId, phase, pct) }
            // Download percents are bucketed by tens (0–9 → 0, 37 → 3, 100 → 10), and a line is
            // logged only when the bucket changes; every other phase maps to 100, so consecutive
            // non-download callbacks log once.
            val intPct = if (phase == "download") pct / 10 else 100
            if (intPct != lastIntPct) { lastIntPct = intPct; Log.i("chatvm", "OSS download $packageId $phase $pct%") }
        }
    }

    /** 最近一次下载进度快照（包、阶段、百分比）。 */
    data class DownloadProgress(val packageId: String, val phase: String, val percent: Int)

    /** 解析引擎就绪档位。 */
    enum class ParseStatus { READY, DOWNLOADING, NOT_STARTED }

    /** 按住开始：引擎就绪且有录音权限才入录；否则发 error。 */
    fun startRec(requestId: String?) {
        // Only READY proceeds; RECORDING reports BUSY and IDLE or PREPARING report NOT_READY, each
        // tagged with the caller's requestId.
        when (state) {
            State.RECORDING -> { emitError(requestId, "BUSY", "已有收音会话进行中"); return }
            State.READY -> {}
            else -> {
                emitError(requestId, "NOT_READY", "引擎未就绪，请先 prepare"); return
            }
        }
        val ctx = appContext ?: run { emitError(requestId, "NOT_READY", "宿主未初始化（须先 init）"); return }
        // Checked after the state gate, so a missing grant on an unloaded engine reports NOT_READY
        // rather than PERM_DENIED.
        if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            denyPermission(requestId); return
        }
        // Set before recording starts so that events emitted during the session default to this
        // requestId.
        activeRequestId = requestId
        state = State.RECORDING
        ensureRecognizer().startRec()
    }

    /** 权限被拒：发 PERM_DENIED（不入录）。 */
    fun denyPermission(requestId: String?) {
        emitError(requestId, "PERM_DENIED", "麦克风权限未授予，请到系统设置开启")
    }

    /** 松手：结束收音 → 待识别出终稿（emit final{text}）→ 回 READY。 */
    fun stopRec(requestId: String?) {
        if (state != State.RECORDING) return
        // A mismatched id is ignored only when both ids are non-null; a null id on either side
        // stops the current session.
        if (requestId != null && activeRequestId != null && requestId != activeRequestId) return
        recognizer?.stopRec()
    }

    /** 内存回收：录音中先收尾，再释放引擎 → IDLE。 */
    fun onTrimMemoryComplete() {
        // The released event is sent after state becomes IDLE, so its payload reports not_ready
        // and a null requestId.
        if (state == State.RECORDING) recognizer?.stopRec()
        recognizer?.release(); recognizer = null
        val wasActive = state != State.IDLE
        state = State.IDLE; activeRequestId = null
        if (wasActive) emit("released", emptyMap())
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope for later tasks;
     * Main.immediate runs onFinished, onResult and the state writes on the main thread.
     */
    private val hostScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val hostListener = object : XtSpeechRecognizer.Listener {
        override fun onReady(modelId: String, loadMs: Long) {
            state = State.READY; lastLoadMs = loadMs
            emit("ready", mapOf("model" to modelId, "loadMs" to loadMs, "maxSessionMs" to activeConfig().maxUtteranceMs.toLong()))
        }
        override fun onPartial(text: String) { emit("partial", mapOf("text" to text)) }
        override fun onFinal(text: String) {
            // requestId 取会话快照后清空
            val rid = activeRequestId; activeRequestId = null; state = State.READY
            emit("final", mapOf("text" to text), requestId = rid)
        }
        override fun onTimeOut() { emit("timeout", emptyMap()) }
        override fun onError(code: XtSpeechError, message: String) {
            // Several engine codes collapse onto one consumer code; e.g. MIC_ERROR and
            // DECODE_FAILED both become ENGINE_ERROR.
            val mapped = when (code) {
                XtSpeechError.MODEL_MISSING, XtSpeechError.LOAD_FAILED, XtSpeechError.NOT_READY -> "NOT_READY"
                XtSpeechError.MIC_ERROR, XtSpeechError.DECODE_FAILED -> "ENGINE_ERROR"
                XtSpeechError.REMOTE_AUTH_FAILED -> "PERM_DENIED"
                XtSpeechError.REMOTE_BUSY -> "BUSY"
                XtSpeechError.REMOTE_UNREACHABLE -> "NETWORK"
            }
            // Load failures always go to IDLE; otherwise PREPARING drops to IDLE, RECORDING
            // returns to READY and READY stays. activeRequestId is not cleared here, so the error
            // carries the session's id.
            if (code == XtSpeechError.LOAD_FAILED || code == XtSpeechError.MODEL_MISSING) state = State.IDLE
            else if (state == State.PREPARING) state = State.IDLE
            else if (state == State.RECORDING) state = State.READY
            emitError(activeRequestId, mapped, message)
        }
        override fun onVolume(peak: Int) { emit("volume", mapOf("peak" to peak)) }
    }

    private fun ensureRecognizer(): XtSpeechRecognizer =
        recognizer ?: XtSpeechRecognizer.create().also { recognizer = it }

    /** 可用内存低于 700MB 视为不足，取消引擎加载。 */
    private fun memoryAvailable(ctx: Context): Boolean {
        // If the service is not an ActivityManager, the check passes instead of blocking the load.
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.availMem >= LOW_AVAIL_MEM_BYTES
    }

    /**
     * Entries from data are put after the base keys, so a data entry named type, requestId or
     * state would replace them.
     */
    private fun emit(type: String, data: Map<String, Any?>, requestId: String? = activeRequestId) {
        val payload = mutableMapOf<String, Any?>("type" to type, "requestId" to requestId, "state" to stateName())
        payload.putAll(data)
        eventSink?.invoke(payload)
    }

    /**
     * Same base keys as emit plus code and message, but the requestId is always passed explicitly.
     */
    private fun emitError(requestId: String?, code: String, message: String) {
        eventSink?.invoke(
            mutableMapOf<String, Any?>(
                "type" to "error", "requestId" to requestId,
                "state" to stateName(), "code" to code, "message" to message
            )
        )
    }
}
