package com.ixrenix.apaas.photolib.album

import java.io.Serializable

/** One image or video of an album; duration is -1 for images. */
class AlbumPhotoItem(
    var tag: Int,
    var name: String?,
    var path: String?,
    var isSelect: Boolean,
    var duration: Long = -1L
) : Serializable
