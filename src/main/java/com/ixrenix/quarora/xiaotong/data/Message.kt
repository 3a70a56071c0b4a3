package com.ixrenix.quarora.xiaotong.data

/**
 * One chat message of the AI chat API (a choice's message, or a stream chunk's delta).
 */
data class Message(
    val role: String?,
    val content: String
)
