package com.ixrenix.quarora.speech.impl

import java.io.File

/**
 * 标点恢复模型核心抽象。
 * 本体 [PunctEngine]。
 */
interface PunctCore {
    /** 模型是否已加载就绪。 */
    val isReady: Boolean

    /** 加载模型目录（含 .onnx + tokens.json）；已就绪时幂等跳过。失败返回 false。 */
    fun load(dir: File, numThreads: Int): Boolean

    /** 给整段无标点文本恢复标点；未就绪返回 null（调用方可降级用裸文本）。 */
    fun process(text: String): String?

    /** 释放推理上下文（模型目录内容保留，可重复 load）。 */
    fun close()
}
