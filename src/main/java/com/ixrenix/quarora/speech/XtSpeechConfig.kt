package com.ixrenix.quarora.speech

/**
 * 语音能力配置。
 *
 * @property modelRootOverride models/ 根目录覆盖；非 null 时优先于外置、内置目录探测。
 * @property numThreads 推理线程数。
 * @property maxUtteranceMs 单段语音最长时长（ms）。
 * @property punctEnabled 标点开关。
 * @property preSpeechTimeoutMs 起句前等待超时（ms）。
 * @property postSpeechSilenceMs 尾部静音阈值（ms），默认 0。
 */
data class XtSpeechConfig(
    val modelRootOverride: String? = null,
    val numThreads: Int = 2,
    val maxUtteranceMs: Long = 60_000,
    val punctEnabled: Boolean = true,
    val preSpeechTimeoutMs: Long = 8_000,
    val postSpeechSilenceMs: Long = 0
)
