/*
 * Keeps one shared AIMigrateAlbumIndexItem in a companion object that any caller can read,
 * replace, or reset to a fresh default instance.
 */
package com.ixrenix.quarora.utils

import com.ixrenix.quarora.album.AIMigrateAlbumIndexItem

/**
 * 相册数据存储类
 */
class AIMigrateAlbumDataStoreUtil {
    companion object{
        private var albumIndexItem= AIMigrateAlbumIndexItem()
        /**
         * Returns the stored object itself, not a copy.
         */
        fun getAlbumData(): AIMigrateAlbumIndexItem {
            return albumIndexItem
        }

        fun setAlbumData(albumIndexItem:AIMigrateAlbumIndexItem){
            this.albumIndexItem=albumIndexItem
        }

        fun resetAlbumData(){
            albumIndexItem=AIMigrateAlbumIndexItem()
        }
    }
}
