package com.ixrenix.quarora.speech

/**
 * 转录模式。
 *
 * - LOCAL：本地离线识别。
 * - REMOTE：云端转录。
 */
enum class XtSpeechProvider {
    /**
     * Reordering these entries changes ordinal values and compareTo results.
     */
    LOCAL,
    REMOTE
}
