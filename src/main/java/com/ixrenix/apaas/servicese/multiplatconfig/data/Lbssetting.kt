/*
 * Wraps an enable flag, kept as a string, with its LbsSettingDetail.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class Lbssetting(@SerializedName("enable") val enable: String,
@SerializedName("setting") val setting: LbsSettingDetail)
