/*
 * Carries the outcome of one upload as a success flag with an optional url and error text.
 */
package com.ixrenix.apaas.photolib.camerax

data class OssUploadResult(
    val success: Boolean,
    val url: String? = null,
    val error: String? = null
)
