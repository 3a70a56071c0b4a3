package com.ixrenix.apaas.photolib.album

import java.io.Serializable

/** One album (MediaStore bucket): its name, cover image path, photo count and photos. */
class AlbumIndexItem : Serializable {
    var name: String? = null
    var bitList: MutableList<AlbumPhotoItem> = ArrayList()
    var bitmap: String? = null
    var count: String? = null
    var dir_id: String? = null
    var isSelected: Boolean = false

    /** Paths of this album's selected photos. */
    val selectedItemUris: List<String> get() = bitList.filter { it.isSelect }.mapNotNull { it.path }
}
