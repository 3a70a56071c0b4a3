/*
 * Streams microphone audio through a two-pass recognition engine to a listener, and adds
 * punctuation only once, after recording stops. prepare resolves the model and punctuation
 * directories and loads both engines on an IO coroutine, moving state from IDLE through PREPARING
 * to READY. startRec opens an engine session and the mic. Mic chunks pass through an unlimited
 * channel to one worker coroutine, which feeds the engine under engineLock and stops the session
 * once maxUtteranceMs has elapsed. Engine callbacks collect second-pass segment text and post
 * partial results. Every listener callback goes through the injected post function.
 */
package com.ixrenix.quarora.speech.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.ixrenix.quarora.speech.ModelCatalog
import com.ixrenix.quarora.speech.ModelManager
import com.ixrenix.quarora.speech.XtSpeechConfig
import com.ixrenix.quarora.speech.XtSpeechError
import com.ixrenix.quarora.speech.XtSpeechRecognizer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * 两遍识别器（v2 引擎）：
 *  - 引擎：zipformer_14m 流式 + paraformer_2023 段落改写。
 *  - 标点：**仅在停录后对全文跑一次**——流式期间 onPartial 给无标点快反馈；
 *    超时自动停录也同样经「全文 → 标点 → 回调」才回调最终结果/TimeOut。
 */
class TwoPassSpeechRecognizer(
    private val engine: TwoPassCore = V2TwoPassEngine(),
    private val punct: PunctCore = PunctEngine(),
    private val mic: MicCore = MicSource(),
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
    // 默认投递到主线程；listener 回调统一经此切换线程
    private val post: (Runnable) -> Unit = { h -> Handler(Looper.getMainLooper()).post(h) }
) : XtSpeechRecognizer {

    companion object {
        private const val TAG = "TwoPassASR"
        /**
         * Reported to the listener as the model id in onReady.
         */
        const val MODEL_ID = "two-pass-v2"
        // 3 s of silence at 16 kHz, longer than the engine's longest endpoint silence (2.4 s), so
        // feeding it at a stop ends the unfinished utterance and sends it through the second pass.
        private const val STOP_SILENCE_SAMPLES = 3 * 16000
    }

    // IDLE means nothing is loaded, PREPARING means a load is running, READY means loaded and
    // idle, and RECORDING means a session and the mic are active.
    private enum class RecognizerState { IDLE, PREPARING, READY, RECORDING }

    // Volatile because the worker, IO coroutines and callers all read and write it from different
    // threads.
    @Volatile private var state = RecognizerState.IDLE
    private var listener: XtSpeechRecognizer.Listener? = null
    private var config = XtSpeechConfig()

    private var scope: CoroutineScope = newScope()
    private var workerJob: Job? = null

    // Serializes every engine call from the worker, startRec, stopRecInternal and release, so feed
    // never overlaps a session start, end or close.
    private val engineLock = Object()
    // Holds only second-pass text. It is cleared at startRec and release and read once the session
    // ends.
    private val confirmedText = StringBuilder()
    @Volatile private var sessionStartMs = 0L
    // Set only by a timeout stop and reset at startRec; it decides whether onTimeOut follows
    // onFinal.
    @Volatile private var timedOut = false
    // 不限容量的音频块队列，由 worker 送 engine 消化
    private val workerChannel = Channel<ShortArray>(Channel.UNLIMITED)

    private val engineListener = object : V2TwoPassEngine.Listener {
        override fun onPartial(text: String) {
            // 流式阶段只给无标点的快速反馈
            val merged = confirmedText.toString() + text
            post(Runnable { listener?.onPartial(merged) })
        }
        override fun onSegment(idx: Int, firstPass: String, secondPass: String, secondPassMs: Long, segAudioMs: Long) {
            // 仅以 secondPass 累积已确认文本
            confirmedText.append(secondPass)
            post(Runnable { listener?.onPartial(confirmedText.toString()) })
        }
        override fun onError(msg: String) {
            post(Runnable { listener?.onError(XtSpeechError.DECODE_FAILED, msg) })
        }
    }

    override fun isReady(): Boolean = state == RecognizerState.READY

    override fun prepare(context: Context, config: XtSpeechConfig, listener: XtSpeechRecognizer.Listener) {
        this.listener = listener; this.config = config
        // A load or recording in progress ignores the call, though listener and config have
        // already been replaced.
        if (state == RecognizerState.PREPARING || state == RecognizerState.RECORDING) return
        // Closes the loaded engines and clears the text before loading again.
        if (state == RecognizerState.READY) releaseLocked()
        state = RecognizerState.PREPARING
        // A throwing readiness check becomes null and is then treated as a missing model.
        val ready = runCatching { ModelManager.checkReady(context, config) }.getOrNull()
        val punctDir0 = resolvePunctDir(context, config)
        prepareWithRoot(if (ready?.ready == true) ready.modelsRoot else null,
            ready?.missingMessage, punctDir0, config, listener)
    }

    /** 内部：已解析出模型根 + punct 目录（或缺失信息）后的引擎加载。 */
    internal fun prepareWithRoot(modelsRoot: File?, missingMessage: String?, punctDir: File?,
        config: XtSpeechConfig, listener: XtSpeechRecognizer.Listener) {
        this.listener = listener; this.config = config
        // With no model root the state returns to IDLE and MODEL_MISSING is posted, with a
        // fallback message when none was given.
        if (modelsRoot == null) {
            state = RecognizerState.IDLE
            val msg = missingMessage ?: "模型缺失（v2 双包 zipformer_14m / paraformer_2023）"
            post(Runnable { listener.onError(XtSpeechError.MODEL_MISSING, msg) })
            return
        }
        state = RecognizerState.PREPARING
        scope.launch(Dispatchers.IO) {
            val t0 = clock()
            runCatching { engine.load(modelsRoot, config.numThreads) }
                .onSuccess {
                    // A punctuation load that throws or returns false is only logged; the engine
                    // still becomes READY, and punct.isReady later decides whether punctuation
                    // runs.
                    if (config.punctEnabled && punctDir != null &&
                        !runCatching { punct.load(punctDir, config.numThreads) }.getOrDefault(false)) {
                        Log.w(TAG, "标点模型加载失败（停止时全文标点降级为裸文本）")
                    }
                    state = RecognizerState.READY
                    Log.i(TAG, "v2 引擎就绪 loadMs=${clock() - t0} punct=${if (punct.isReady) "on" else "off"}")
                    // Load time is read again here, so it can be slightly larger than the logged
                    // value.
                    post(Runnable { listener.onReady(MODEL_ID, clock() - t0) })
                }
                .onFailure {
                    state = RecognizerState.IDLE
                    Log.e(TAG, "v2 引擎加载失败", it)
                    post(Runnable { listener.onError(XtSpeechError.LOAD_FAILED, "引擎加载失败：${it.message}") })
                }
        }
    }

    private fun resolvePunctDir(context: Context, config: XtSpeechConfig): File? {
        // With punctuation disabled no directory is resolved, so the punctuation model is never
        // loaded.
        if (!config.punctEnabled) return null
        return runCatching { ModelCatalog.resolvePunctDir(context, config.modelRootOverride) }.getOrNull()
    }

    override fun startRec() {
        if (state != RecognizerState.READY) {
            postError(XtSpeechError.NOT_READY, "引擎未就绪，请先 prepare"); return
        }
        // READY without a loaded engine drops to IDLE, so prepare must run again.
        if (!engine.loaded) {
            state = RecognizerState.IDLE; postError(XtSpeechError.NOT_READY, "引擎未加载"); return
        }
        confirmedText.setLength(0); timedOut = false
        val started = synchronized(engineLock) { engine.startSession(engineListener) }
        if (!started) {
            postError(XtSpeechError.NOT_READY, "引擎会话开启失败"); return
        }
        if (!mic.start(scope,
                { chunk -> onMicChunk(chunk) },
                { v -> post(Runnable { listener?.onVolume(v.toInt()) }) }
            )) {
            // Ends the session that was just opened, since no audio will reach it; the state stays
            // READY.
            synchronized(engineLock) { engine.endSession() }
            postError(XtSpeechError.MIC_ERROR, "麦克风初始化失败（采集源不可用或被占用）")
            return
        }
        // The worker drops chunks while the state is not RECORDING, so the state is set before the
        // worker starts.
        state = RecognizerState.RECORDING
        sessionStartMs = clock()
        ensureWorker()
        Log.i(TAG, "startRec")
    }

    override fun stopRec() = stopRecInternal(timeoutFlag = false)

    /** 停录：停采集 → flush+end 会话 → 全文标点 → 回调 onFinal（+TimeOut）。 */
    @Synchronized private fun stopRecInternal(timeoutFlag: Boolean) {
        // Synchronized together with this check, so a user stop and a worker timeout cannot both
        // get past it.
        if (state != RecognizerState.RECORDING) return
        // Switching to READY at once makes the worker stop feeding chunks that are still queued.
        state = RecognizerState.READY
        if (timeoutFlag) timedOut = true
        Log.i(TAG, "stopRec timedOut=$timeoutFlag elapsed=${clock() - sessionStartMs}ms")
        scope.launch {
            mic.stop()
            // The mic is stopped first, and the engine calls share the lock the worker's feed
            // uses, so no chunk can be fed between the trailing silence and the end of the session.
            // The silence makes the engine's endpoint recognize the utterance still buffered; only
            // the tail it keeps for a next utterance is then discarded.
            synchronized(engineLock) {
                engine.feed(ShortArray(STOP_SILENCE_SAMPLES)); engine.flushDiscard(); engine.endSession()
            }
            // The text is read on the posting thread once the session has ended, after the segment
            // of that last endpoint, which the engine posted to the main thread first. Punctuation then
            // runs on IO, and the result is posted back, so onFinal and onTimeOut reach the
            // listener on the posting thread.
            post(Runnable {
                val raw = confirmedText.toString()
                scope.launch(Dispatchers.IO) {
                    // When punctuation is off, not loaded or returns null, the raw text is
                    // delivered.
                    val punctuated = if (config.punctEnabled && punct.isReady)
                        (punct.process(raw) ?: raw) else raw
                    post(Runnable {
                        listener?.onFinal(punctuated)
                        // onTimeOut is only sent after onFinal, and only for a stop triggered by
                        // maxUtteranceMs.
                        if (timedOut) listener?.onTimeOut()
                    })
                }
            })
        }
    }

    override fun release() {
        if (state == RecognizerState.RECORDING) state = RecognizerState.READY
        // Stops the mic in a separate scope, so the stop still runs after this recognizer's scope
        // is cancelled below.
        CoroutineScope(Dispatchers.IO).launch { runCatching { mic.stop() } }
        synchronized(engineLock) { runCatching { engine.close() } }
        runCatching { punct.close() }
        // Cancels the worker and any pending stop or load coroutines. A new scope and a null
        // workerJob let a later prepare and startRec launch fresh ones.
        scope.cancel()
        scope = newScope(); workerJob = null
        confirmedText.setLength(0)
        // Posted callbacks read listener when they run, so callbacks still pending after release
        // reach no one.
        listener = null; state = RecognizerState.IDLE
    }

    /** 送一块音频进 worker 队列；超时由 worker 处理后检查。 */
    private fun onMicChunk(chunk: ShortArray) {
        // The channel is unlimited, so trySend does not fail for lack of capacity and the mic
        // callback never blocks.
        workerChannel.trySend(chunk)
    }

    private fun ensureWorker() {
        // Keeps a single worker, which is reused across sessions because the channel outlives
        // them.
        if (workerJob?.isActive == true) return
        workerJob = scope.launch(Dispatchers.Default) {
            for (chunk in workerChannel) {
                if (state != RecognizerState.RECORDING) continue
                synchronized(engineLock) { engine.feed(chunk) }
                // Checks again after feeding, since a stop may have happened while the feed ran.
                if (state != RecognizerState.RECORDING) continue
                // The limit is only checked when a chunk arrives. With maxUtteranceMs at 60000,
                // the first chunk processed 60 s or more after startRec triggers the stop.
                if (clock() - sessionStartMs >= config.maxUtteranceMs) {
                    Log.i(TAG, "maxUtteranceMs=${config.maxUtteranceMs} 到点自动收口")
                    stopRecInternal(timeoutFlag = true)
                }
            }
        }
    }

    // Does the same teardown as release but keeps the scope, the listener and the state, which
    // prepare sets next.
    private fun releaseLocked() {
        CoroutineScope(Dispatchers.IO).launch { runCatching { mic.stop() } }
        synchronized(engineLock) { runCatching { engine.close() } }
        runCatching { punct.close() }
        confirmedText.setLength(0)
    }

    private fun postError(code: XtSpeechError, msg: String) {
        post(Runnable { listener?.onError(code, msg) })
    }

    // SupervisorJob keeps one failing child from cancelling the worker or other coroutines.
    private fun newScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
