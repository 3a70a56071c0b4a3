/*
 * Plays sounds and speech one at a time in FIFO order through an injected AudioExecutor. Each call
 * posts its work to the main handler, where queue, isPlaying and generation are changed. Each
 * finished item runs its completion and then pulls the next. stopAudio bumps generation, so
 * callbacks from items started earlier still run their completion but no longer restart draining.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import android.os.Handler
import android.os.Looper
import java.util.LinkedList

/**
 * 音频队列播放管理器。
 * - 所有 playSound / speak / stopAudio 调用均投递到主线程执行，消除并发竞态
 * - 语音播报 (speak) 支持完整队列排队
 * - 声音/语音统一排队 FIFO
 * - stopAudio 立即终止当前+清空队列
 * - 播完一个自动取下一个
 * - 通过 [AudioExecutor] 接口注入平台音频实现
 */
class AudioPlayer(
    private val executor: AudioExecutor = DefaultAudioExecutor(),
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
) {

    sealed class AudioItem(val completion: (() -> Unit)?) {

        class Sound(
            val name: String,
            completion: (() -> Unit)?
        ) : AudioItem(completion)

        class Speak(
            val text: String,
            completion: (() -> Unit)?
        ) : AudioItem(completion)
    }

    internal val queue: LinkedList<AudioItem> = LinkedList()
    internal var isPlaying: Boolean = false
    /**
     * Incremented by stopAudio; drainQueue captures it per item to tell stale completions from
     * current ones.
     */
    private var generation: Int = 0

    fun playSound(soundName: String, completion: (() -> Unit)?) {
        enqueue(AudioItem.Sound(soundName, completion))
    }

    fun speak(text: String, completion: (() -> Unit)?) {
        enqueue(AudioItem.Speak(text, completion))
    }

    fun stopAudio() {
        mainHandler.post {
            queue.clear()
            generation++
            executor.stop()
            isPlaying = false
        }
    }

    private fun enqueue(item: AudioItem) {
        mainHandler.post {
            queue.offer(item)
            // Only starts draining when idle; otherwise the item waits until the current one
            // finishes.
            if (!isPlaying) {
                drainQueue()
            }
        }
    }

    internal fun drainQueue() {
        // An empty queue ends playback by clearing isPlaying.
        val item = queue.poll()
        if (item == null) {
            isPlaying = false
            return
        }
        isPlaying = true
        val gen = generation
        when (item) {
            is AudioItem.Sound -> executor.executeSound(item.name) {
                if (gen == generation) onItemFinished(item.completion) else item.completion?.invoke()
            }
            is AudioItem.Speak -> executor.executeSpeak(item.text) {
                if (gen == generation) onItemFinished(item.completion) else item.completion?.invoke()
            }
        }
    }

    private fun onItemFinished(completion: (() -> Unit)?) {
        // The completion runs before the next item starts.
        completion?.invoke()
        drainQueue()
    }
}
