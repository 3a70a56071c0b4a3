/*
 * Configuration parsed from JSON by Gson, with each of its six properties bound to the key named
 * in its annotation.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/**
 * No property is nullable or has a default, so the declared types expect every key to be present.
 */
public data class SmartXt(
		@SerializedName("enable")
		val enable: Boolean,
		@SerializedName("model")
		val model: String,
		@SerializedName("xtKey")
		val xtKey: String,
		@SerializedName("xtUrl")
		val xtUrl: String,
		@SerializedName("asrId")
		val asrId: String,
		@SerializedName("asrToken")
		val asrToken: String
)
