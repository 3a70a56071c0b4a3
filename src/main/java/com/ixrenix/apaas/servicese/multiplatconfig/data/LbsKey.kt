/*
 * Holds one string per client platform, each read from the JSON key of the same name.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class LbsKey(@SerializedName("web") val web: String,
@SerializedName("android") val android: String,
@SerializedName("ios") val ios: String,
@SerializedName("harmony") val harmony: String)
