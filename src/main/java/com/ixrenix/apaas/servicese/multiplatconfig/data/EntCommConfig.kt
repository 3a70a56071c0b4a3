/*
 * Groups the nested configuration sections, and binds each one by @SerializedName to its lowercase
 * JSON key.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/**
 * Every section defaults to null, so callers must null-check it; the JSON key smartxt fills the
 * property smartXt.
 */
data class EntCommConfig(@SerializedName("password") val password: Password? = null,
@SerializedName("ui") val ui: Ui? = null,
@SerializedName("log") val log: Log? = null,
@SerializedName("login") val login: Login? = null,
@SerializedName("lbssetting") val lbssetting: Lbssetting? = null,
@SerializedName("smartxt") val smartXt: SmartXt? = null,
@SerializedName("rsa") val rsa: Rsa? = null)
