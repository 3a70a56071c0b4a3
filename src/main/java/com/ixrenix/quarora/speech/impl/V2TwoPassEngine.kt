/*
 * Runs streaming and offline recognition in series over 16 kHz audio. Each chunk passed to feed is
 * decoded by the streaming recognizer for live partial text, and the same samples are kept in
 * samplesBuffer. When the streaming side reports an endpoint with non-blank text, the buffered
 * audio minus a carried tail is decoded synchronously by the offline recognizer, and both texts
 * are posted as one segment. The expected order is load, then startSession, then repeated feed
 * calls, then endSession, and close releases both recognizers. Only load and close are
 * synchronized; feed and the session methods share the buffer, stream and counters without
 * locking.
 */
package com.ixrenix.quarora.speech.impl

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.k2fsa.sherpa.onnx.EndpointConfig
import com.k2fsa.sherpa.onnx.EndpointRule
import com.k2fsa.sherpa.onnx.FeatureConfig
import com.k2fsa.sherpa.onnx.OfflineModelConfig
import com.k2fsa.sherpa.onnx.OfflineParaformerModelConfig
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.OnlineModelConfig
import com.k2fsa.sherpa.onnx.OnlineRecognizer
import com.k2fsa.sherpa.onnx.OnlineRecognizerConfig
import com.k2fsa.sherpa.onnx.OnlineStream
import com.k2fsa.sherpa.onnx.OnlineTransducerModelConfig
import java.io.File

/**
 * 引擎层 · V2 双模型 2pass 串联。
 *
 * 第一模型（zipformer_14m OnlineRecognizer）出实时 partial，端点时切整段音频交给
 * 第二模型（paraformer_2023 OfflineRecognizer）一次性识别。
 *
 * 模型目录固定相对 `modelsRoot`：
 * - `zipformer_14m/`   `encoder-epoch-99-avg-1.int8.onnx` /
 *                     `decoder-epoch-99-avg-1.onnx` /
 *                     `joiner-epoch-99-avg-1.int8.onnx` / `tokens.txt`
 * - `paraformer_2023/` `model.int8.onnx` / `tokens.txt`
 *
 * 回调（[Listener]）在主线程执行：每段稳定文本通过 [Listener.onSegment] 回，
 * partial 文本通过 [Listener.onPartial] 回。
 */
class V2TwoPassEngine : TwoPassCore {

    interface Listener {
        /** 每段稳定第二遍结果（含 timing）。**回主线程**。 */
        fun onSegment(idx: Int, firstPass: String, secondPass: String, secondPassMs: Long, segAudioMs: Long)

        /** 第一遍 partial（含空中间结果，文本相同不重复投递）。**回主线程**。 */
        fun onPartial(text: String)

        /** 引擎级错误。 */
        fun onError(msg: String)
    }

    private companion object {
        private const val TAG = "V2TwoPass"
    }

    /**
     * Listener callbacks run here; partial callbacks read the listener field when they run, so
     * partials still queued after endSession are dropped, while segment callbacks keep the
     * listener captured when they were posted.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set only after both recognizers are built, and volatile so the loaded flag can be read from
     * other threads.
     */
    @Volatile private var isLoaded = false
    override val loaded: Boolean get() = isLoaded

    /**
     * Both stay null until load succeeds and again after close, and while they are null
     * startSession and feed return early.
     */
    private var online: OnlineRecognizer? = null
    private var offline: OfflineRecognizer? = null

    private var listener: Listener? = null
    private var stream: OnlineStream? = null

    /** 当前 utterance 累积样本，端点时 flush 进第二遍。 */
    private val samplesBuffer = ArrayList<FloatArray>()

    /**
     * Makes firstPartialMs record only the first non-blank partial of a session.
     */
    private var firstPartialSeen = false
    private var lastPostedPartial: String = ""
    private var sessionStartMs = 0L

    /**
     * Milliseconds from startSession to the first non-blank partial, or -1 if none has arrived
     * yet.
     */
    @Volatile var firstPartialMs: Long = -1L
        private set

    @Volatile var segments: Int = 0
        private set

    /**
     * A value of -1 means no segment has reached the second pass in this session; startSession
     * resets all of these.
     */
    @Volatile var lastSecondPassMs: Long = -1L
        private set

    @Volatile var maxSecondPassMs: Long = -1L
        private set

    @Volatile var totalSecondPassMs: Long = 0L
        private set

    /** 模型子目录。 */
    private val firstDirName: String = "zipformer_14m"

    private val secondDirName: String = "paraformer_2023"

    /**
     * load reads these by index as encoder, decoder, joiner and tokens, so the order must stay.
     */
    private val firstFiles = listOf(
        "encoder-epoch-99-avg-1.int8.onnx",
        "decoder-epoch-99-avg-1.onnx",
        "joiner-epoch-99-avg-1.int8.onnx",
        "tokens.txt",
    )

    private val secondFiles = listOf(
        "model.int8.onnx",
        "tokens.txt",
    )

    /**
     * Builds paths relative to modelsRoot, such as "zipformer_14m/tokens.txt", for each entry that
     * is not a regular file; an empty list means every file is present.
     */
    override fun missingFiles(modelsRoot: File): List<String> {
        val firstDir = File(modelsRoot, firstDirName)
        val secondDir = File(modelsRoot, secondDirName)
        val missing = mutableListOf<String>()
        for (f in firstFiles) if (!File(firstDir, f).isFile) missing += "$firstDirName/$f"
        for (f in secondFiles) if (!File(secondDir, f).isFile) missing += "$secondDirName/$f"
        return missing
    }

    @Synchronized
    override fun load(modelsRoot: File, numThreads: Int) {
        // Releases any earlier recognizers and session before building new ones; if the require
        // check below throws, the engine is left unloaded.
        close()
        val firstDir = File(modelsRoot, firstDirName)
        val secondDir = File(modelsRoot, secondDirName)
        val missing = missingFiles(modelsRoot)
        require(missing.isEmpty()) { "V2 模型缺失: ${missing.joinToString(", ")}（期望 $firstDirName / $secondDirName 于 ${modelsRoot.absolutePath}）" }

        // ――――――― 第一模型（streaming）――――――
        val t0 = SystemClock.elapsedRealtime()
        // With these endpoint rules, rule1 ends after 2.4 s of trailing silence even with nothing
        // decoded, rule2 after 1.4 s once something was decoded, and rule3 forces an endpoint when
        // the utterance reaches 20 s.
        val onlineCfg = OnlineRecognizerConfig(
            featConfig = FeatureConfig(sampleRate = 16000, featureDim = 80),
            modelConfig = OnlineModelConfig(
                transducer = OnlineTransducerModelConfig(
                    encoder = File(firstDir, firstFiles[0]).absolutePath,
                    decoder = File(firstDir, firstFiles[1]).absolutePath,
                    joiner = File(firstDir, firstFiles[2]).absolutePath,
                ),
                tokens = File(firstDir, firstFiles[3]).absolutePath,
                modelType = "zipformer",
                numThreads = numThreads,
            ),
            enableEndpoint = true,
            endpointConfig = EndpointConfig(
                rule1 = EndpointRule(
                    mustContainNonSilence = false,
                    minTrailingSilence = 2.4f,
                    minUtteranceLength = 0f,
                ),
                rule2 = EndpointRule(
                    mustContainNonSilence = true,
                    minTrailingSilence = 1.4f,
                    minUtteranceLength = 0f,
                ),
                rule3 = EndpointRule(
                    mustContainNonSilence = false,
                    minTrailingSilence = 0f,
                    minUtteranceLength = 20f,
                ),
            ),
        )
        // A null asset manager makes the recognizer load from the absolute file paths in the
        // config.
        online = OnlineRecognizer(null, onlineCfg)
        val firstLoadMs = SystemClock.elapsedRealtime() - t0

        // ――――――― 第二模型（offline paraformer）――――――
        val t1 = SystemClock.elapsedRealtime()
        val offlineCfg = OfflineRecognizerConfig(
            featConfig = FeatureConfig(sampleRate = 16000, featureDim = 80),
            modelConfig = OfflineModelConfig(
                paraformer = OfflineParaformerModelConfig(
                    model = File(secondDir, secondFiles[0]).absolutePath,
                ),
                tokens = File(secondDir, secondFiles[1]).absolutePath,
                modelType = "paraformer",
                numThreads = numThreads,
            ),
        )
        offline = OfflineRecognizer(null, offlineCfg)

        // Becomes true only once both recognizers have been built.
        isLoaded = true
        val secondLoadMs = SystemClock.elapsedRealtime() - t1
        Log.i(TAG, "load ok: first=${firstLoadMs}ms second=${secondLoadMs}ms threads=$numThreads")
    }

    /**
     * Returns false without changing state when nothing is loaded; otherwise it installs the
     * listener, opens a fresh stream and resets every per-session counter.
     */
    override fun startSession(listener: Listener): Boolean {
        val on = online ?: return false
        this.listener = listener
        stream = on.createStream()
        samplesBuffer.clear()
        firstPartialSeen = false
        lastPostedPartial = ""
        sessionStartMs = SystemClock.elapsedRealtime()
        firstPartialMs = -1L
        segments = 0
        lastSecondPassMs = -1; maxSecondPassMs = -1; totalSecondPassMs = 0
        return true
    }

    override fun feed(chunk: ShortArray) {
        val on = online ?: return
        val off = offline ?: return
        val st = stream ?: return
        if (chunk.isEmpty()) return
        // Scales 16-bit PCM to floats: -32768 becomes -1.0 and 16384 becomes 0.5.
        val floats = FloatArray(chunk.size) { chunk[it] / 32768f }
        samplesBuffer.add(floats)
        st.acceptWaveform(floats, sampleRate = 16000)
        // Decodes every ready frame before the result and endpoint are read.
        while (on.isReady(st)) on.decode(st)

        // Read before reset below, because reset clears the endpoint state.
        val atEnd = on.isEndpoint(st)
        val txt = on.getResult(st).text
        if (txt.isNotBlank() && !firstPartialSeen) {
            firstPartialSeen = true
            firstPartialMs = SystemClock.elapsedRealtime() - sessionStartMs
        }
        val snapshot = txt
        // Posts only changed text, which includes the empty partial seen after a segment resets
        // the stream.
        if (shouldPostPartial(lastPostedPartial, snapshot)) {
            lastPostedPartial = snapshot
            mainHandler.post { listener?.onPartial(snapshot) }
        }

        if (!atEnd) return
        // ――――――― Endpoint 触发：flush 第一遍 + 送第二遍 ―――――――
        on.reset(st)
        if (txt.isBlank()) {
            // 静音段端点，不送第二遍，仅重置累积。
            samplesBuffer.clear()
            return
        }
        val firstPass = txt
        val totalSamples = samplesBuffer.sumOf { it.size }
        // Counts any tail carried in from the previous segment; for example, 48000 samples gives
        // 3000 ms.
        val segAudioMs = totalSamples * 1000L / 16000L
        // 第二遍识别：缓冲尾部约 500ms（[SECOND_PASS_CARRY_SAMPLES]）的音频留作下一段的前导。
        val (continuous, tailPart) = splitForSecondPass(concatSamples(samplesBuffer))
        // 清掉已送第二遍的样本，保留尾部做前导。
        samplesBuffer.clear()
        // The carried tail leads the next segment's buffer, so it is decoded again in the next
        // second pass.
        samplesBuffer.add(tailPart)
        // 第二遍识别（同步阻塞）。
        val t2 = SystemClock.elapsedRealtime()
        // Runs on the thread that called feed, so its duration delays the next chunk.
        val offStream = off.createStream()
        offStream.acceptWaveform(continuous, sampleRate = 16000)
        off.decode(offStream)
        val secondPass = off.getResult(offStream).text
        offStream.release()
        val ms = SystemClock.elapsedRealtime() - t2
        lastSecondPassMs = ms
        maxSecondPassMs = maxOf(maxSecondPassMs, ms)
        totalSecondPassMs += ms
        // Post-increment, so the first segment gets index 0.
        val idx = segments++
        Log.i(TAG, "seg=$idx secondMs=$ms segMs=$segAudioMs first=«$firstPass» second=«$secondPass»")
        // Cleared so that the next partial is posted even if its text matches the one before the
        // segment.
        lastPostedPartial = ""
        // Captured here so the segment still reaches the listener if endSession clears the field
        // before the post runs.
        val segListener = listener
        mainHandler.post { segListener?.onSegment(idx, firstPass, secondPass, ms, segAudioMs) }
    }

    /**
     * Drops buffered audio only, while the streaming stream keeps its decoding state.
     */
    override fun flushDiscard() {
        samplesBuffer.clear()
    }

    /**
     * Models stay loaded and the stats stay readable, so another startSession can follow.
     */
    override fun endSession() {
        stream?.runCatching { release() }
        stream = null
        listener = null
        Log.i(TAG, "session end: ${statsLine()}")
    }

    fun statsLine(): String =
        "segments=$segments firstPartialMs=$firstPartialMs secondPassMs(last/max/total)=$lastSecondPassMs/$maxSecondPassMs/$totalSecondPassMs"

    /**
     * Synchronized with load so a reload cannot interleave with a release.
     */
    @Synchronized
    override fun close() {
        stream?.runCatching { release() }
        stream = null
        listener = null
        samplesBuffer.clear()
        online?.release()
        offline?.release()
        online = null
        offline = null
        isLoaded = false
    }
}
