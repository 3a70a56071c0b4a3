/*
 * Groups the nested web and mobile UI sections from JSON, and either is null when its key is
 * absent.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

public data class Ui(
        @SerializedName("web")
        val web: Web? = null,
        @SerializedName("mobile")
        val mobile: Mobile? = null )
