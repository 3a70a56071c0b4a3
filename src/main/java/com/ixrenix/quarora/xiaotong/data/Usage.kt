/*
 * Gson fills these token counts from the snake_case JSON keys named in SerializedName, and reads
 * the nested prompt breakdown into a PromptTokensDetails object.
 */
package com.ixrenix.quarora.xiaotong.data

import com.google.gson.annotations.SerializedName

data class Usage(
    @SerializedName("prompt_tokens")
    val promptTokens: Int,
    @SerializedName("completion_tokens")
    val completionTokens: Int,
    @SerializedName("total_tokens")
    val totalTokens: Int,
    @SerializedName("prompt_tokens_details")
    val promptTokensDetails: PromptTokensDetails,
    @SerializedName("prompt_cache_hit_tokens")
    val promptCacheHitTokens: Int,
    @SerializedName("prompt_cache_miss_tokens")
    val promptCacheMissTokens: Int
)
