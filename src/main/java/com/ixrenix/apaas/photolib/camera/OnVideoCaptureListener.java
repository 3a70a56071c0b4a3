package com.ixrenix.apaas.photolib.camera;

import android.net.Uri;

/**
 * Result of a video recorded through QuaroraPhotoService.video.
 */
public interface OnVideoCaptureListener {

    void onCaptured(Uri uri);

    default void onCancel() {
    }
}
