/*
 * Holds the optional mobile section of the log config, which is null when absent.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class Log(@SerializedName("mobile") val mobile: Mobile? = null)
