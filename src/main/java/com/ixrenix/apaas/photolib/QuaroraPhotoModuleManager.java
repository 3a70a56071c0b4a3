/*
 * Process-wide static holder for the photo module's downloader. It starts as a
 * DefaultPhotoDownloader, and setPhotoDownlder swaps it for every later reader.
 */
package com.ixrenix.apaas.photolib;

import android.content.Context;

import com.ixrenix.apaas.photolib.core.DefaultPhotoDownloader;
import com.ixrenix.apaas.photolib.core.PhotoDownloader;

/**
 * Holds the {@link PhotoDownloader} used by the photo module.
 */
public class QuaroraPhotoModuleManager {
    public static PhotoDownloader photoDownloader = new DefaultPhotoDownloader();

    public static void setPhotoDownlder(PhotoDownloader photoDownloader) {
        QuaroraPhotoModuleManager.photoDownloader = photoDownloader;
    }

    /**
     * Does nothing with the context; calling it has no effect.
     */
    public static void init(Context context) {

    }

}
