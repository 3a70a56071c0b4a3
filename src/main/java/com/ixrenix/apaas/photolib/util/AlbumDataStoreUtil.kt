/*
 * Holds one process-wide AlbumIndexItem in a companion object. resetAlbumData swaps in a newly
 * constructed instance rather than clearing the old one, so earlier readers keep the previous
 * object.
 */
package com.ixrenix.apaas.photolib.util

import com.ixrenix.apaas.photolib.album.AlbumIndexItem

class AlbumDataStoreUtil {
    companion object {
        var albumData: AlbumIndexItem
            get() = AlbumDataStoreUtil.Companion.albumIndexItem
            set(albumIndexItem) {
                AlbumDataStoreUtil.Companion.albumIndexItem = albumIndexItem
            }

        fun resetAlbumData(){
            AlbumDataStoreUtil.Companion.albumIndexItem = AlbumIndexItem()
        }

        private var albumIndexItem = AlbumIndexItem()
    }
}
