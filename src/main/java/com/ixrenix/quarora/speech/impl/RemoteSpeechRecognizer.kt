/*
 * Streams microphone or injected PCM16 audio over a WebSocket to a speech gateway, and reports
 * partial text, final text, volume and errors to a listener on the callback scope. prepare stores
 * the listener and guard limits. startRec starts MicSource, resets the session fields under lock
 * and opens the socket. Each chunk then passes onAudioChunk → checkGuards → sendChunk, which
 * queues it while CONNECTING. WsListener.onOpen sends the start frame and flushes that queue.
 * finishSession sends stop and arms a grace timer, and whichever of finishWithFinal or
 * finishWithError runs first wins, because both check finalText under the shared lock.
 */
package com.ixrenix.quarora.speech.impl

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.ixrenix.quarora.speech.XtSpeechConfig
import com.ixrenix.quarora.speech.XtSpeechError
import com.ixrenix.quarora.speech.XtSpeechRecognizer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString

/**
 * 云端实时语音识别通道（WebSocket）。
 *
 * **薄客户端**：只做 mic 采集 → PCM16LE 二进制块 → WebSocket → partial/final 回调。
 *
 * 协议：
 *   1. 连 `url + "/asr/stream"`，必须带 `token` 请求头；
 *   2. 发 `{"type":"start","requestId":"mapp-<uuid>","audioFormat":"pcm16k"}`；
 *   3. 持续发送二进制 PCM16LE 音频块；
 *   4. 结束发 `{"type":"stop","requestId"}`；
 *   5. 服务端回 partial/final/error。
 *
 * 五态状态机：IDLE → CONNECTING → STREAMING → FINALIZING → CLOSED。
 *
 * 守卫：G1 开口前静默 / G3 总时长上限；外部主动调 `stopRec()` 显式收口。
 */
class RemoteSpeechRecognizer(
    private val url: String,
    private val tokenProvider: () -> String,
    private val cbScope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate),
) : XtSpeechRecognizer {

    /**
     * Cleared by release; every callback goes through listener?, so callbacks launched after
     * release deliver nothing.
     */
    private var listener: XtSpeechRecognizer.Listener? = null
    /**
     * Set true only by prepareInternal with a non-blank url; release sets it false again.
     */
    private var ready: Boolean = false

    /**
     * A value of zero or below disables G1, because checkGuards requires it to be greater than 0L.
     */
    private var preSpeechTimeoutMs = 0L
    /**
     * A value of zero or below disables G3 in the same way.
     */
    private var maxUtteranceMs = 0L

    /** 麦克风采集开关：默认开；关闭时不采集，音频可经 [feedChunk] 注入。 */
    @Volatile
    internal var micEnabled: Boolean = true

    /**
     * One client is kept per recognizer and reused by every session's newWebSocket call.
     */
    private val client = OkHttpClient()
    private var ws: WebSocket? = null
    private var mic: MicSource? = null

    // 五态（IDLE/CONNECTING/STREAMING/FINALIZING/CLOSED）
    private enum class Session { IDLE, CONNECTING, STREAMING, FINALIZING, CLOSED }
    /**
     * Read and written under lock from the caller thread, the mic callback, OkHttp listener
     * threads and cbScope.
     */
    private var session = Session.IDLE
    /**
     * Built as "mapp-" plus a random UUID, and echoed in both the start frame and the stop frame.
     */
    private var requestId = ""

    /**
     * The reference time for both guards and for the elapsed times in the logs, taken from clock.
     */
    private var startAtMs = 0L
    /**
     * The first partial sets this, and from then on G1 can no longer fire.
     */
    private var speechStarted = false
    private var lastPartialAtMs = 0L
    /**
     * A non-null value marks the session as delivered; the error path stores "" so that a later
     * final is ignored.
     */
    private var finalText: String? = null
    /**
     * When true, finishWithFinal follows onFinal with onTimeOut.
     */
    private var timedOut = false
    /**
     * The pending wait for a final, cancelled by finishWithFinal, finishWithError and release.
     */
    private var graceJob: Job? = null
    // Set when the session is finished while still CONNECTING; onOpen then sends the stop frame.
    private var stopAfterOpen = false

    /**
     * Guards the session fields, pendingChunks and stopAfterOpen; socket sends happen outside it.
     */
    private val lock = Any()

    // CONNECTING 态缓冲：mic 协程先于 WS.onOpen 喂 chunk，onOpen 前的 chunk 进队，
    // open 后批量冲刷（再批进 STREAMING 直发）。FIFO 上限防 CONNECTING 卡死累积爆炸。
    private val pendingChunks = ArrayDeque<ByteArray>()

    override fun isReady(): Boolean = ready

    override fun prepare(context: Context, config: XtSpeechConfig, listener: XtSpeechRecognizer.Listener) {
        // Context 不用（纯网络，无需模型目录）
        prepareInternal(config, listener)
    }

    // 测试可见的 prepare 内核：复用生产 [prepare] 的逻辑（prepare → prepareInternal），无双份。
    internal fun prepareInternal(config: XtSpeechConfig, listener: XtSpeechRecognizer.Listener) {
        this.listener = listener
        this.preSpeechTimeoutMs = config.preSpeechTimeoutMs
        this.maxUtteranceMs = config.maxUtteranceMs
        // A blank url leaves the recognizer not ready and posts NOT_READY, but the listener is
        // still kept so later errors reach it.
        if (url.isBlank()) {
            ready = false
            postError(XtSpeechError.NOT_READY, "ASR 网关未配置")
            return
        }
        ready = true
        // Reports the fixed model id with 0L, since there is nothing to load.
        cbScope.launch { listener.onReady(REMOTE_MODEL_ID, 0L) }
    }

    override fun startRec() {
        // Without a prior prepare there is no listener, so the call silently does nothing.
        val l = listener ?: return
        if (!ready) { postError(XtSpeechError.NOT_READY, "未就绪（先 prepare）"); return }
        synchronized(lock) {
            // CLOSED counts as restartable. FINALIZING is rejected until a final, an error or the
            // grace timer closes the session.
            if (session != Session.IDLE && session != Session.CLOSED) {
                postError(XtSpeechError.REMOTE_BUSY, "会话进行中，勿重复开始"); return
            }
        }
        // The token is fetched fresh on every start and sent as the "token" header.
        val token = tokenProvider()
        if (token.isBlank()) { postError(XtSpeechError.NOT_READY, "未登录或 token 缺失"); return }

        // 麦克风：开启时创建采集源（micEnabled=false 跳过，由 feedChunk 注入 chunk 代替）
        if (micEnabled) {
            val src = MicSource()
            // The mic reports RMS volume, truncated to Int for onVolume, and passes chunks to
            // onAudioChunk.
            if (!src.start(cbScope, ::onAudioChunk, { rms -> l.onVolume(rms.toInt()) })) {
                postError(XtSpeechError.MIC_ERROR, "麦克风初始化失败（VOICE_RECOGNITION 源可能不被支持）"); return
            }
            mic = src
        }

        // The mic is already running here. Chunks that arrive before session becomes CONNECTING
        // see IDLE or CLOSED and are dropped by sendChunk.
        synchronized(lock) {
            session = Session.CONNECTING
            requestId = REQUEST_ID_PREFIX + UUID.randomUUID().toString()
            startAtMs = now()
            lastPartialAtMs = 0L
            speechStarted = false
            timedOut = false
            finalText = null
            pendingChunks.clear()
            stopAfterOpen = false
        }

        val httpUrl = url.trimEnd('/') + "/asr/stream"
        val req = Request.Builder()
            .url(httpUrl)
            .header("token", token)
            .build()
        // take(13) logs "mapp-" plus the first eight-character group of the UUID.
        Log.i(TAG, "start rid=${requestId.take(13)} 守卫参数 pre=${preSpeechTimeoutMs}ms max=${maxUtteranceMs}ms（G2 已移除）")
        // Each socket gets its own WsListener; onClosed compares against ws to ignore sockets from
        // earlier sessions.
        ws = client.newWebSocket(req, WsListener())
        // start payload + 缓冲冲刷由 onOpen 触发
    }

    override fun stopRec() {
        Log.i(TAG, "stopRec() by caller（外部主动收口）")
        // This does nothing unless the session is CONNECTING or STREAMING, so repeated stops are
        // harmless.
        finishSession(timedOut = false)
    }

    override fun release() {
        // Cancelling graceJob here keeps a released recognizer from later reporting a final
        // timeout.
        synchronized(lock) {
            session = Session.CLOSED
            graceJob?.cancel()
            ready = false
        }
        stopMicAsync()
        ws?.close(1000, "release")
        listener = null
    }

    // ===== 内部 =====

    // MicSource 每块音频经此先过守卫，再发送
    private fun onAudioChunk(chunk: ShortArray) {
        // The chunk that trips a guard still reaches sendChunk. If the socket is open, it is sent;
        // if the session was still CONNECTING, it is dropped.
        checkGuards(now())
        sendChunk(chunk)
    }

    // 测试钩：单测注入伪音频 chunk，自然过守卫 → sendChunk（复用 [onAudioChunk]）。
    internal fun feedChunk(chunk: ShortArray) = onAudioChunk(chunk)

    private fun checkGuards(t: Long) {
        // G1 is checked before G3. For example, with pre=5000, max=30000 and startAtMs=1000, a
        // chunk at t=6000 with no partial yet hits G1.
        val reason: String? = synchronized(lock) {
            when (session) {
                Session.CONNECTING, Session.STREAMING -> {
                    when {
                        !speechStarted && preSpeechTimeoutMs > 0L &&
                            t - startAtMs >= preSpeechTimeoutMs -> "G1(开口前静默${preSpeechTimeoutMs}ms)"
                        maxUtteranceMs > 0L && t - startAtMs >= maxUtteranceMs -> "G3(时长上限${maxUtteranceMs}ms)"
                        else -> null
                    }
                }
                else -> null
            }
        }
        if (reason != null) {
            Log.w(TAG,
                "守卫命中 $reason t=${t - startAtMs}ms sinceLastPartial=${t - lastPartialAtMs}ms → 自动收口")
            finishSession(timedOut = true)
        }
    }

    private fun sendChunk(chunk: ShortArray) {
        val bytes = ByteArray(chunk.size * 2)
        var o = 0
        // Little-endian split: 0x1234 gives 0x34 then 0x12, and -2 (0xFFFE) gives 0xFE then 0xFF.
        for (s in chunk) { bytes[o++] = (s.toInt() and 0xFF).toByte(); bytes[o++] = ((s.toInt() shr 8) and 0xFF).toByte() }

        // mic 协程先于 WS.onOpen 喂 chunk：CONNECTING 入队缓冲，STREAMING/FINALIZING 直发。
        // 持锁只取 socket，发送在锁外。
        val sock: WebSocket? = synchronized(lock) {
            when (session) {
                // stopAfterOpen means the socket has not opened yet, so late chunks are dropped
                // instead of queued.
                Session.STREAMING, Session.FINALIZING -> if (stopAfterOpen) null else ws
                Session.CONNECTING -> {
                    // Once 16 chunks are queued, newer chunks are discarded and the oldest are
                    // kept.
                    if (pendingChunks.size < PENDING_CHUNK_LIMIT) pendingChunks.addLast(bytes)
                    null
                }
                else -> null /* IDLE/CLOSED：不发 */
            }
        }
        sock?.send(bytes.toByteString())
    }

    private fun finishSession(timedOut: Boolean) {
        val sock: WebSocket?
        val rid: String
        val deferStop: Boolean
        synchronized(lock) {
            // This check makes guard hits and stopRec idempotent: only the first call moves the
            // session to FINALIZING.
            if (session != Session.CONNECTING && session != Session.STREAMING) return
            Log.i(TAG, "finish timedOut=$timedOut（从 $session 收口）")
            // A stop requested before open cannot be sent yet; onOpen sends it after the start
            // frame and the buffered audio.
            deferStop = session == Session.CONNECTING
            stopAfterOpen = deferStop
            session = Session.FINALIZING
            this.timedOut = timedOut
            sock = ws; rid = requestId
        }
        stopMicAsync()
        cbScope.launch {
            // When stop was deferred, this coroutine only arms the timer.
            if (!deferStop) sock?.send("""{"type":"stop","requestId":"$rid"}""")
            // The timer runs as a child of this coroutine. If no final or error has set finalText
            // within finalGraceMs, the session ends with REMOTE_UNREACHABLE.
            graceJob = launch {
                delay(finalGraceMs)
                val got = synchronized(lock) { finalText != null }
                if (!got) finishWithError(XtSpeechError.REMOTE_UNREACHABLE,
                    "final 等待超时（${finalGraceMs / 1000}s，检查网络或服务端）")
            }
        }
    }

    private fun stopMicAsync() {
        // Clearing mic before the stop is launched makes a second call a no-op.
        val m = mic ?: return
        mic = null
        cbScope.launch { m.stop() }
    }

    private fun finishWithFinal(text: String) {
        val finish: Boolean
        synchronized(lock) {
            if (finalText != null) return
            Log.i(TAG, "final from server t=${now() - startAtMs}ms len=${text.length}")
            finalText = text; session = Session.CLOSED; graceJob?.cancel()
            // Read under the same lock that set it in finishSession, so the timeout notice matches
            // this session.
            finish = timedOut
        }
        cbScope.launch {
            listener?.onFinal(text)            // final 先回，超时通知随后
            if (finish) listener?.onTimeOut()
        }
    }

    private fun finishWithError(code: XtSpeechError, msg: String) {
        Log.e(TAG, "error $code $msg")
        synchronized(lock) {
            // An empty string marks the session done, so a final arriving later is ignored by
            // finishWithFinal.
            if (finalText != null) return
            finalText = ""; session = Session.CLOSED; graceJob?.cancel()
        }
        // After finalText is set, onClosed for this socket finds the session done and posts
        // nothing more.
        ws?.close(1000, "error")
        stopMicAsync()
        postError(code, msg)
    }

    private fun postError(code: XtSpeechError, msg: String) {
        cbScope.launch { listener?.onError(code, msg) }
    }

    private inner class WsListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Runs on an OkHttp thread, so session fields are read under lock and callbacks are
            // routed through cbScope.
            Log.i(TAG, "ws-open t=${now() - startAtMs}ms")
            // 1) start 帧（必须最先）
            webSocket.send("""{"type":"start","requestId":"$requestId","audioFormat":"pcm16k"}""")
            // 2) CONNECTING→STREAMING 原子切换 + 批量冲刷缓冲 chunk（mic 协程可能已在等 open 期间累积数块）。
            val buffered: List<ByteArray>
            val sendStop: Boolean
            synchronized(lock) {
                // If stopRec or a guard moved the session to FINALIZING before open, buffered
                // chunks are flushed and the stop frame follows them; other states flush nothing.
                sendStop = session == Session.FINALIZING && stopAfterOpen
                stopAfterOpen = false
                if (session == Session.CONNECTING || sendStop) {
                    if (!sendStop) session = Session.STREAMING
                    buffered = pendingChunks.toList()
                    pendingChunks.clear()
                } else {
                    // 罕见：open 前已被 release / 异常态；不开流、不冲刷缓冲。
                    buffered = emptyList()
                }
            }
            // Frames go out in this order: start, then buffered audio, then the deferred stop if
            // there is one.
            for (b in buffered) webSocket.send(b.toByteString())
            if (sendStop) webSocket.send("""{"type":"stop","requestId":"$requestId"}""")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // flatField matches the first "type" key anywhere in the message text.
            when (flatField(text, "type")) {
                "partial" -> {
                    val t = flatField(text, "text") ?: return
                    val gap: Long
                    synchronized(lock) {
                        // The first partial logs a gap of -1, because no earlier partial time
                        // exists.
                        gap = if (lastPartialAtMs > 0) now() - lastPartialAtMs else -1L
                        speechStarted = true; lastPartialAtMs = now()
                    }
                    Log.d(TAG, "partial t=${now() - startAtMs}ms gap=${gap}ms len=${t.length}")
                    cbScope.launch { listener?.onPartial(t) }
                }
                "final" -> {
                    // A final without a text field still ends the session, with an empty result.
                    val t = flatField(text, "text") ?: ""
                    finishWithFinal(t)
                }
                "error" -> {
                    // A missing code becomes "?", which mapError turns into DECODE_FAILED.
                    val code = flatField(text, "code") ?: "?"
                    val msg = flatField(text, "message") ?: ""
                    finishWithError(mapError(code), "服务端错误[$code] $msg")
                }
                else -> { /* 忽略未知 type */ }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with the same code and reason, so the close handshake
            // completes.
            webSocket.close(code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // The code is 0 when the failure happened without an HTTP response.
            val code = response?.code ?: 0
            Log.e(TAG, "ws-failure http=$code ${t.message}")
            val got = synchronized(lock) { finalText != null }
            if (got) return // final 已交付，忽略后续失败
            // HTTP 401 token 校验失败 → 提示重登
            if (code == 401) {
                finishWithError(XtSpeechError.REMOTE_AUTH_FAILED, "token 无效或已过期（401），请重新登录")
            } else {
                finishWithError(XtSpeechError.REMOTE_UNREACHABLE, "连接失败：${t.message ?: "网络异常"}" + if (code > 0) "（HTTP $code）" else "")
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // Sockets replaced by a later startRec are ignored here.
            if (webSocket !== ws) return
            val done = synchronized(lock) { finalText != null }
            Log.i(TAG, "ws-closed code=$code done=$done session=$session")
            // A close before any final or error counts as unreachable, unless release already set
            // CLOSED.
            if (!done && session != Session.CLOSED) {
                finishWithError(XtSpeechError.REMOTE_UNREACHABLE, "连接被服务端关闭（code=$code）")
            }
        }
    }

    companion object {
        private const val TAG = "RemoteASR"
        const val REMOTE_MODEL_ID = "online-2pass"
        private const val REQUEST_ID_PREFIX = "mapp-"
        private const val PENDING_CHUNK_LIMIT = 16   // CONNECTING 态缓冲上限，防卡死累积

        /** 时间源：默认单调时钟，可覆写为虚拟时钟，使守卫逻辑可确定性测试。 */
        internal var clock: () -> Long = { SystemClock.elapsedRealtime() }
        private fun now(): Long = clock()

        /** 终结超时（final 最后兜底，默认 10s）。 */
        private const val DEFAULT_FINAL_GRACE_MS = 10_000L
        /** 可覆写的 final 等待时长。 */
        internal var finalGraceMs: Long = DEFAULT_FINAL_GRACE_MS

        /** 服务端错误码 → 统一错误码映射。 */
        internal fun mapError(code: String): XtSpeechError = when (code) {
            "PERM_DENIED" -> XtSpeechError.REMOTE_AUTH_FAILED
            "NETWORK" -> XtSpeechError.REMOTE_UNREACHABLE
            "BUSY" -> XtSpeechError.REMOTE_BUSY
            else -> XtSpeechError.DECODE_FAILED
        }

        /**
         * 极简平铺 JSON 字段提取：只取裸字符串/数字 `"key":"value"` / `"key":N`，不支持嵌套。
         */
        internal fun flatField(json: String, key: String): String? {
            // Finds the first occurrence of the quoted key, even inside another value. For
            // example, key "text" in {"type":"partial","text":"hi"} yields "hi".
            val quotedKey = "\"$key\""
            val ki = json.indexOf(quotedKey)
            if (ki < 0) return null
            var i = json.indexOf(':', ki + quotedKey.length)
            if (i < 0) return null
            i++
            while (i < json.length && json[i] == ' ') i++
            if (i >= json.length) return null
            if (json[i] == '"') {
                val sb = StringBuilder()
                var k = i + 1
                while (k < json.length) {
                    val c = json[k]
                    // A backslash as the very last character fails this check and is appended as
                    // an ordinary character.
                    if (c == '\\' && k + 1 < json.length) {
                        k++
                        val nx = json[k]
                        if (nx == 'u') {
                            // 不完整的 \u 转义直接跳过
                            if (k + 4 < json.length) {
                                sb.append(json.substring(k + 1, k + 5).toInt(16).toChar())
                                k += 4
                            }
                        } else when (nx) {
                            'n' -> sb.append('\n'); 'r' -> sb.append('\r'); 't' -> sb.append('\t')
                            else -> sb.append(nx)   // \" \\ \/ 及未覆盖转义透传
                        }
                    } else if (c == '"') {
                        break
                    } else sb.append(c)
                    k++
                }
                // A string with no closing quote returns everything collected up to the end of the
                // input.
                return sb.toString()
            } else {
                // Unquoted values run up to the next comma or closing brace and are trimmed; for
                // example, "n": 12} yields "12".
                var k = i
                while (k < json.length && json[k] != ',' && json[k] != '}') k++
                return json.substring(i, k).trim()
            }
        }
    }
}
