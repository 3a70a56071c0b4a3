package com.ixrenix.quarora.speech.impl

import java.io.File

/**
 * V2 两遍核心抽象。
 * 本体 [V2TwoPassEngine] 实现此接口；
 * [TwoPassSpeechRecognizer] 经此接口编排两遍流程。
 */
interface TwoPassCore {
    val loaded: Boolean

    /** 从 modelsRoot 装载识别器。 */
    fun load(modelsRoot: File, numThreads: Int)

    fun endSession()

    /** 丢弃识别器内积攒的样本，确保下一轮从干净的录音开始。 */
    fun flushDiscard()

    /**
     * Takes 16-bit PCM samples as a ShortArray, the same type MicCore delivers through onChunk.
     */
    fun feed(chunk: ShortArray)

    fun close()

    /** 模型根目录下缺失的模型文件相对路径（空=齐）。 */
    fun missingFiles(modelsRoot: File): List<String>

    /** 启动一轮识别会话。返回是否已正常启动。 */
    fun startSession(listener: V2TwoPassEngine.Listener): Boolean
}
