/*
 * Describes one open-authentication entry as a Gson-mapped data class whose nullable fields follow
 * its JSON keys.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so a missing key yields null, and isenable can be null as well
 * as true or false.
 */
data class OpenauthsItem(@SerializedName("isenable") val isenable: Boolean? = null,
                         @SerializedName("confname") val confname: String? = null,
                         @SerializedName("loginurl") val loginurl: String? = null,
                         @SerializedName("confcode") val confcode: String? = null,
                         @SerializedName("logo") val logo: String? = null,
                         @SerializedName("conftype") val conftype: String? = null)
