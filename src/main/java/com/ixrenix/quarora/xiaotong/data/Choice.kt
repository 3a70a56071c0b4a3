/*
 * Holds one choice parsed by Gson; finish_reason maps to finishReason and logprobs has no fixed
 * type.
 */
package com.ixrenix.quarora.xiaotong.data

import com.google.gson.annotations.SerializedName

data class Choice(
    val index: Int,
    val message: Message,
    val logprobs: Any?,
    @SerializedName("finish_reason")
    val finishReason: String
)
