/*
 * Pairs a type string with two per-platform LbsKey sets, key and secretkey.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class LbsSettingDetail(@SerializedName("type") val type: String,
@SerializedName("key") val key: LbsKey,
@SerializedName("secretkey") val secretkey: LbsKey)
