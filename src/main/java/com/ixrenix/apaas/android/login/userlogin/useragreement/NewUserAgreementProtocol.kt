package com.ixrenix.apaas.android.login.userlogin.useragreement

import com.google.gson.annotations.SerializedName

/**
 * User agreement Entity
 */
data class NewUserAgreementProtocol(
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
    val updateTitle: String? = null,
)
