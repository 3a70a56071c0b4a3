/*
 * Gson parses recognition callbacks into this. SpeechRecHandler reads only result[0].text.
 * SerializedName maps the logid and split_time keys to camelCase properties.
 */
package com.ixrenix.quarora.xiaotong.data

import com.google.gson.annotations.SerializedName

data class SpeechRecResponse(
    val addition: Addition,
    val code: Int,
    val message: String,
    val reqid: String,
    val result: List<ResultItem>,
    val sequence: Int
) {
    data class ResultItem(
        val confidence: Double,
        val text: String
    )

    data class Addition(
        val duration: String,
        @SerializedName("logid")
        val logId: String,
        @SerializedName("split_time")
        val splitTime: String
    )
}
