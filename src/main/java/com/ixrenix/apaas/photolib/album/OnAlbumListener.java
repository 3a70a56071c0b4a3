/*
 * Callback for album results; only onAlbum must be implemented, and by default cancels are ignored
 * and every selection passes.
 */
package com.ixrenix.apaas.photolib.album;

import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.List;

public interface OnAlbumListener {

    void onAlbum(List<ImageUri> imageUri);

    default void onAlbumCancel(){

    }

    default boolean selectValidate(String fileName, String filePath){
        return true;
    }
}
