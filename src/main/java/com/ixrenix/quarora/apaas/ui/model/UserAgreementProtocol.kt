/*
 * Maps a JSON agreement object onto seven string properties through Gson's SerializedName keys;
 * six are nullable and default to null, while version is declared non-null with a default.
 */
package com.ixrenix.quarora.apaas.ui.model

import com.google.gson.annotations.SerializedName

data class UserAgreementProtocol(
    @SerializedName("negative")
    val negative: String? = null,
    @SerializedName("startupContent")
    val startupContent: String? = null,
    @SerializedName("startupTitle")
    val startupTitle: String? = null,
    @SerializedName("positive")
    val positive: String? = null,
    @SerializedName("updateContent")
    val updateContent: String? = null,
    @SerializedName("version")
    val version: String = "",
    @SerializedName("updateTitle")
    val updateTitle: String? = null
)
