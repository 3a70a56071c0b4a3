package com.ixrenix.quarora.album

import java.io.Serializable

/** One photo of an album of the AI album picker; tag is its MediaStore id. */
class AIMigrateAlbumPhotoItem(
    var tag: Int,
    var name: String?,
    var path: String?,
    var isSelect: Boolean
) : Serializable
