/*
 * Password settings parsed from JSON by Gson, with each property bound to the key named in its
 * SerializedName annotation.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable and default to null, so any key absent from the JSON leaves its
 * property null.
 */
public data class Password(
        @SerializedName("checktips")
        val checktips: String? = null,
        @SerializedName("initial")
        val initial: String? = null,
        @SerializedName("forcechange")
        val forcechange: Boolean? = null,
        @SerializedName("encrymode")
        val encrymode: Int? = null,
        @SerializedName("checkexp")
        val checkexp: String? = null,
        @SerializedName("resetway")
        val resetway: Int? = null )
