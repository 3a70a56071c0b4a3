package com.ixrenix.apaas.xtai.model

/** Size of the image the AI server looked at. */
data class ImageInfo(
    val width: Int,
    val height: Int
)
