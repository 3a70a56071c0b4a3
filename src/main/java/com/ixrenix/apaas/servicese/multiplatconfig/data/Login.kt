/*
 * Describes login options, all defaulting to null: an openauths list, SMS and QR-code flags, and a
 * verification mode string.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class Login(@SerializedName("openauths") val openauths: List<OpenauthsItem>? = null,
@SerializedName("enablesms") val enablesms: Boolean? = null,
@SerializedName("enableqrcode") val enableqrcode: Boolean? = null,
@SerializedName("verificationmode") val verificationmode: String? = null)
