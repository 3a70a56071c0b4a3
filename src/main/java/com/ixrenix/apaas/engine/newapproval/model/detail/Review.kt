/*
 * Gson model of one review record from af_id, af_type, af_msg and af_time strings, each null when
 * its key is missing.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

import com.google.gson.annotations.SerializedName

data class Review(
    @SerializedName("af_id")
    val afId: String? = null,
    @SerializedName("af_type")
    val afType: String? = null,
    @SerializedName("af_msg")
    val afMsg: String? = null,
    @SerializedName("af_time")
    val afTime: String? = null,
)
