/*
 * Wraps a single public key string parsed from JSON by Gson.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

public data class Rsa(
        @SerializedName("publicKey")
        val publicKey: String? = null )
