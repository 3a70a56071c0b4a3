/*
 * Web UI background and logo strings read from JSON, each null when its key is missing.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

public data class Web(
        @SerializedName("background")
        val background: String? = null,
        @SerializedName("logo")
        val logo: String? = null )
