/*
 * Gson maps the JSON key cached_tokens onto cachedTokens in this one-field class.
 */
package com.ixrenix.quarora.xiaotong.data

import com.google.gson.annotations.SerializedName

data class PromptTokensDetails(
    @SerializedName("cached_tokens")
    val cachedTokens: Int
)
