/*
 * Captures mono 16-bit PCM from the microphone and hands each block to onChunk as a fresh array on
 * an IO coroutine, while posting the block's peak amplitude to onVolume on the main thread. start
 * builds and checks an AudioRecord, starts it, tries to attach a noise suppressor to its session,
 * then launches the read loop. stop cancels that loop, tears down the suppressor and the recorder
 * on IO, and clears the fields. audioRecord also serves as the flag that isRecording reads.
 */
package com.ixrenix.quarora.speech.impl

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max

/**
 * 麦克风 PCM 采集（16kHz / 单声道 / 16bit），按 100ms（1600 样本@16k）块回调，
 * 供流式引擎增量喂入。带：
 *  - 设备能力探测：[AudioRecord] 非 STATE_INITIALIZED 直接 start 返回 false；
 *  - 音源：`VOICE_RECOGNITION`（6）；
 *  - 降噪：挂载 [NoiseSuppressor]（`isAvailable()` 探测；挂载失败降级为无降噪）；
 *  - 音量：每块回调峰值（0..32767）供音量条。
 */
class MicSource(private val sampleRate: Int = 16000) : MicCore {

    private companion object {
        const val TAG = "XtSpeechMic"
    }

    private var audioRecord: AudioRecord? = null
    private var noiseSuppressor: NoiseSuppressor? = null
    private var readJob: Job? = null

    /**
     * 启动录音。
     *
     * @param scope   读线程协程域
     * @param onChunk 每得一段 PCM 样本即回调（音频块 100ms）
     * @param onVolume 每得一段音频回调峰值（0..32767，主线程）
     * @return 是否起录成功（设备不支持/初始化失败返回 false）
     */
    override fun start(
        scope: CoroutineScope,
        onChunk: (ShortArray) -> Unit,
        onVolume: (Int) -> Unit
    ): Boolean {
        val minBuf = AudioRecord.getMinBufferSize(
            sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // getMinBufferSize returns zero or a negative error code when this rate and format are
        // unsupported, so no recorder is created in that case.
        if (minBuf <= 0) return false
        // For example, minBuf 1280 gives max(2560, 3200) = 3200 bytes. The 3200-byte floor equals
        // 1600 16-bit samples, which is one 100 ms block at 16 kHz.
        val bufSize = max(minBuf * 2, 3200)
        val record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            sampleRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufSize
        )
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            Log.w(TAG, "AudioRecord 初始化失败（VOICE_RECOGNITION 源可能不被支持）state=${record.state}")
            // Releasing the failed recorder frees its native resources, and audioRecord stays
            // null, so isRecording still reports false.
            record.release()
            return false
        }
        audioRecord = record
        record.startRecording()

        // 挂载硬件降噪（失败/不支持则无降噪）
        if (NoiseSuppressor.isAvailable()) {
            try {
                // The suppressor is tied to this recorder's session id, so it must be created
                // after the record exists.
                val ns = NoiseSuppressor.create(record.audioSessionId)
                ns.enabled = true
                noiseSuppressor = ns
                Log.i(TAG, "NoiseSuppressor 已挂载 session=${record.audioSessionId} enabled=${ns.enabled}")
            } catch (t: Throwable) {
                Log.w(TAG, "NoiseSuppressor 挂载失败（降级为无降噪）: ${t.message}")
            }
        } else {
            Log.i(TAG, "设备不支持 NoiseSuppressor（isAvailable=false），降级为无降噪")
        }

        // The loop uses the local record, not the field, so stop nulling audioRecord does not
        // change what the loop reads from.
        readJob = scope.launch(Dispatchers.IO) {
            // sampleRate / 10 samples is 100 ms. At the default 16000 that is 1600 samples.
            val buf = ShortArray(sampleRate / 10) // 100ms 块（1600 样本@16k）
            while (isActive) {
                val n = record.read(buf, 0, buf.size)
                // Zero or negative results (error codes) skip the block, and the loop keeps
                // polling until it is cancelled.
                if (n > 0) {
                    // 峰值（采样音量条）
                    var peak = 0
                    for (i in 0 until n) peak = max(peak, abs(buf[i].toInt()))
                    // buf is reused by the next read, so the consumer gets its own copy, trimmed
                    // to the n samples actually read.
                    onChunk(buf.copyOf(n))
                    // onChunk runs on the IO thread. Switching to Main suspends the loop until the
                    // volume callback has run.
                    withContext(Dispatchers.Main) { onVolume(peak) }
                }
            }
        }
        return true
    }

    /** 停止采集并释放 AudioRecord（停止读线程/NS/AudioRecord）。 */
    override suspend fun stop() {
        // cancel does not wait for the loop. The loop stops at its next isActive check or
        // suspension point.
        readJob?.cancel()
        readJob = null
        withContext(Dispatchers.IO) {
            noiseSuppressor?.let { ns ->
                try { ns.enabled = false } catch (_: Throwable) {}
                try { ns.release() } catch (_: Throwable) {}
            }
            noiseSuppressor = null
            audioRecord?.let { record ->
                try { record.stop() } catch (_: Throwable) {}
                record.release()
            }
        }
        // The field is cleared only after teardown, so isRecording stays true until stop
        // completes.
        audioRecord = null
    }

    /** 是否正在录音（即录音已启动且未停止）。 */
    fun isRecording(): Boolean = audioRecord != null
}
