/*
 * Gson model of an attachment record read from af_type, af_time and af_msg, each null when
 * missing.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

import com.google.gson.annotations.SerializedName

data class Attachments (
    @SerializedName("af_type")
    val afType: String? = null,
    @SerializedName("af_time")
    val afTime: String? = null,
    @SerializedName("af_msg")
    val afMsg: String? = null
)
