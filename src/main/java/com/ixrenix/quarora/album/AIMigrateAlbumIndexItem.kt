package com.ixrenix.quarora.album

import java.io.Serializable

/** One album (MediaStore bucket) of the AI album picker: name, cover path, photo count and photos. */
class AIMigrateAlbumIndexItem : Serializable {
    var name: String? = null
    var bitList: MutableList<AIMigrateAlbumPhotoItem> = ArrayList()
    var bitmap: String? = null
    var count: String? = null
    var dir_id: String? = null
    var isSelected: Boolean = false

    /** Paths of this album's selected photos. */
    val selectedItemUris: List<String> get() = bitList.filter { it.isSelect }.mapNotNull { it.path }

    /** MediaStore ids of this album's selected photos. */
    val selectedItemIds: List<String> get() = bitList.filter { it.isSelect }.map { it.tag.toString() }
}
