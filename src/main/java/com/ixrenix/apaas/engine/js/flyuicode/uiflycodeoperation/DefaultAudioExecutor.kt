/*
 * Plays short bundled sound effects with MediaPlayer and speaks text with a TextToSpeech engine
 * created on demand. Each finish is reported through an onDone callback posted to the main thread.
 * A sound plays only when its name is in a fixed set, and it loads the matching .wav asset. Speech
 * reuses a ready engine, or else starts a new one and speaks after initialization succeeds. stop
 * halts both the current player and the engine.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import com.ixrenix.apaas.utils.ApplicationContext

import java.util.Locale
import java.util.UUID

/**
 * description: 默认音频执行器实现，使用 MediaPlayer 播放音效，TextToSpeech 播放语音
 */
internal class DefaultAudioExecutor : AudioExecutor {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var ttsEngine: TextToSpeech? = null
    private var ttsReady = false
    private var currentMediaPlayer: MediaPlayer? = null
    private var pendingSpeakId: String? = null

    /**
     * Names outside this set skip playback and call onDone at once, on the caller's thread rather
     * than posted.
     */
    private val validSoundNames = setOf("success", "fail", "warning", "click")

    override fun executeSound(soundName: String, onDone: () -> Unit) {
        if (soundName !in validSoundNames) {
            onDone()
            return
        }
        // Declared outside the try so the catch can release a player whose setup failed partway.
        var createdPlayer: MediaPlayer? = null
        try {
            val pfd = ApplicationContext.context.assets.openFd("$soundName.wav")
            val mp = MediaPlayer()
            createdPlayer = mp
            currentMediaPlayer = mp
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            mp.setDataSource(pfd.fileDescriptor, pfd.startOffset, pfd.length)
            pfd.close()
            mp.setOnCompletionListener {
                it.release()
                currentMediaPlayer = null
                mainHandler.post { onDone() }
            }
            // Returning true marks the error as handled, so the completion listener is not also
            // called and onDone runs only once.
            mp.setOnErrorListener { _, _, _ ->
                mp.release()
                currentMediaPlayer = null
                mainHandler.post { onDone() }
                true
            }
            // prepare blocks until ready; if it or start throws, the catch still releases the
            // player and reports completion.
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                createdPlayer?.release()
            } catch (_: Exception) {}
            currentMediaPlayer = null
            mainHandler.post { onDone() }
        }
    }

    override fun executeSpeak(text: String, onDone: () -> Unit) {
        val ctx = ApplicationContext.context
        val utteranceId = UUID.randomUUID().toString()

        // 若当前引擎可用直接复用；否则重新初始化
        if (ttsReady && ttsEngine != null) {
            doSpeak(text, utteranceId, onDone, ttsEngine!!)
            return
        }

        ttsEngine?.shutdown()
        // Marks this request as the one to speak after init. A later reinitializing speak replaces
        // the id, and stop clears it. A stale request is then dropped without calling its onDone.
        pendingSpeakId = utteranceId
        ttsEngine = TextToSpeech(ctx) { status ->
            if (status == TextToSpeech.SUCCESS) {
                ttsReady = true
                ttsEngine?.language = Locale.CHINESE
                mainHandler.post {
                    if (pendingSpeakId == utteranceId) {
                        pendingSpeakId = null
                        doSpeak(text, utteranceId, onDone, ttsEngine!!)
                    }
                }
            } else {
                mainHandler.post { onDone() }
            }
        }
    }

    private fun doSpeak(text: String, utteranceId: String, onDone: () -> Unit, tts: TextToSpeech) {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String?) {}
            override fun onDone(id: String?) { mainHandler.post { onDone() } }
            @Deprecated("Deprecated in Java")
            override fun onError(id: String?) { mainHandler.post { onDone() } }
        })
        // QUEUE_FLUSH cuts off anything still queued. The listener set above ignores the id, so
        // this request's onDone fires for whichever utterance ends next.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    override fun stop() {
        try {
            currentMediaPlayer?.stop()
            currentMediaPlayer?.release()
        } catch (_: Exception) {}
        currentMediaPlayer = null

        // Clearing the pending id makes a speak still waiting on engine init skip speaking once
        // init completes.
        pendingSpeakId = null
        try {
            // The engine is stopped only once it is ready. It is not shut down, so the next speak
            // can reuse it.
            if (ttsReady) {
                ttsEngine?.stop()
            }
        } catch (_: Exception) {}
    }
}
