/*
 * Gson wrapper for the attachment list under JSON key "AttDetail"; null when absent.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

import com.google.gson.annotations.SerializedName

data class AttDetail(
    @SerializedName("AttDetail")
    val attDetail: List<AttDetailItem>? = null
)
