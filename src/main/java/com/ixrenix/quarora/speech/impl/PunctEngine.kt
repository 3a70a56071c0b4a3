/*
 * Adds punctuation to a whole unpunctuated text with sherpa-onnx OfflinePunctuation. load checks
 * that the directory holds a large-enough .onnx and tokens.json, builds the config from the onnx
 * path and the thread count, and stores the instance. A non-null offline is the readiness flag.
 * process returns blank text unchanged, and returns null when not loaded or when inference throws.
 * load and close lock this instance, but process reads the field without the lock.
 */
package com.ixrenix.quarora.speech.impl

import android.os.SystemClock
import android.util.Log
import com.k2fsa.sherpa.onnx.OfflinePunctuation
import com.k2fsa.sherpa.onnx.OfflinePunctuationConfig
import com.k2fsa.sherpa.onnx.OfflinePunctuationModelConfig
import java.io.File

/**
 * 第二遍·标点恢复（CT-Transformer int8）。对整段无标点文本补标点。
 *
 * 模型目录形态：只需一个 `.onnx` + `tokens.json`。
 */
class PunctEngine : PunctCore {
    private var offline: OfflinePunctuation? = null

    /** 模型加载耗时（毫秒）。 */
    var loadMs: Long = 0L
        private set

    override val isReady: Boolean get() = offline != null

    /** 加载模型目录（含 .onnx + tokens.json）；已就绪时幂等跳过。 */
    override fun load(dir: File, numThreads: Int): Boolean {
        // With the lock, concurrent loads build a single model. A later caller sees isReady and
        // returns true.
        synchronized(this) {
            if (isReady) return true
            val t0 = SystemClock.elapsedRealtime()
            return try {
                val m = modelOnnxFile(dir) ?: error("缺模型 onnx（${dir.absolutePath}）")
                // tokens.json is checked only for presence and size, and its path is not passed to
                // the config.
                tokensJsonFile(dir) ?: error("缺 tokens.json（${dir.absolutePath}）")
                val ctMonel = OfflinePunctuationModelConfig(m.absolutePath, numThreads)
                val punctuation = OfflinePunctuationConfig(ctMonel)
                offline = OfflinePunctuation(null, punctuation)
                loadMs = SystemClock.elapsedRealtime() - t0
                Log.i(TAG, "标点模型加载完成：CT-Transformer int8 ${loadMs}ms")
                true
            } catch (t: Throwable) {
                Log.w(TAG, "标点模型加载失败（降级裸文本）：${t.message}")
                offline = null
                loadMs = 0
                false
            }
        }
    }

    /** 给整段无标点文本恢复标点；未就绪返回 null（调用方可降级用裸文本）。 */
    override fun process(text: String): String? {
        // Blank input returns as-is even before load, so "" yields "" rather than null.
        if (text.isBlank()) return text
        val p = offline ?: return null
        return try {
            p.addPunctuation(text)
        } catch (t: Throwable) {
            // An inference failure maps to null, the same as not ready, so the caller falls back
            // to the bare text.
            null
        }
    }

    /** 释放推理上下文（模型目录内容保留）。 */
    override fun close() {
        synchronized(this) {
            // Release errors are swallowed so the field still clears. Afterwards isReady is false
            // and load can run again.
            try { offline?.release() } catch (_: Throwable) {}
            offline = null
            loadMs = 0
        }
    }

    companion object {
        private const val TAG = "XtSpeechPunct"

        /** 最小合法 onnx 字节（过滤下载半成品）。 */
        private const val MIN_ONNX_BYTES = 10L * 1024 * 1024

        /** 最小合法 tokens.json 字节。 */
        private const val MIN_TOKENS_BYTES = 512 * 1024L

        /** 目录内首个 .onnx（任意量化）。 */
        fun modelOnnxFile(dir: File): File? = dir.listFiles().orEmpty().firstOrNull {
            // The file must be at least 10 × 1024 × 1024 = 10,485,760 bytes, so smaller .onnx
            // files count as absent. A missing directory gives an empty list and null. The match
            // is the first one in listFiles order.
            it.isFile && it.name.endsWith(".onnx") && it.length() >= MIN_ONNX_BYTES
        }

        /** 目录内 tokens.json。 */
        fun tokensJsonFile(dir: File): File? = dir.listFiles().orEmpty().firstOrNull {
            // The minimum size is 512 × 1024 = 524,288 bytes. A smaller tokens.json makes this
            // return null.
            it.isFile && it.name == "tokens.json" && it.length() >= MIN_TOKENS_BYTES
        }
    }
}
