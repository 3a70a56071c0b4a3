package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

/**
 * 音频执行器抽象接口。解耦 [AudioPlayer] 队列调度与平台音频 API。
 */
interface AudioExecutor {
    /** 播放声音，完成后回调 */
    fun executeSound(soundName: String, onDone: () -> Unit)
    /** 语音播报，完成后回调 */
    fun executeSpeak(text: String, onDone: () -> Unit)
    /** 停止当前播放 */
    fun stop()
}
