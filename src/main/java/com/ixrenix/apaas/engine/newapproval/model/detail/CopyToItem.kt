/*
 * Gson model of one copy-to entry with id, name and pname, each null when missing.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

import com.google.gson.annotations.SerializedName

data class CopyToItem (
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("pname")
    val pname: String? = null
)
