package com.ixrenix.quarora.xiaotong.data

/**
 * One "data:" chunk of the AI chat API's streamed answer.
 */
data class AiChatStreamResponse(
    val choices: List<StreamChoice>
) {
    data class StreamChoice(val index: Int, val delta: Message)
}
