/*
 * A single callback type that combines the camera, album and photo-edit listener contracts.
 */
package com.ixrenix.apaas.widget.view.photo;

import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.camera.OnCameraListener;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;

public interface OnPhotoListener extends OnCameraListener,OnAlbumListener, OnPhotoEditListener {
}
