/*
 * Maps an ImageUri to a Glide network URL or a local File, returning null whenever the field it
 * needs is empty. The three URL methods all read httpUrl and the two file methods both read
 * localPath, so detail, thumbnail and plain requests resolve to the same source.
 */
package com.ixrenix.apaas.photolib.core;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;

public class DefaultPhotoDownloader implements PhotoDownloader {
    @Override
    public GlideUrl createDetailUrl(ImageUri imageUri) {

        // TextUtils.isEmpty counts both null and "" as empty, so callers get null rather than a
        // URL they cannot load.
        return TextUtils.isEmpty(imageUri.httpUrl) ? null : new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public GlideUrl createThumUrl(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.httpUrl)?null:new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public GlideUrl createUrl(ImageUri imageUri) {

        return TextUtils.isEmpty(imageUri.httpUrl) ? null : new GlideUrl(imageUri.httpUrl);
    }

    @Override
    public File createLocal(ImageUri imageUri) {

        return TextUtils.isEmpty(imageUri.localPath) ? null : new File(imageUri.localPath);
    }

    @Override
    public File createDetailLocal(ImageUri imageUri) {
        return TextUtils.isEmpty(imageUri.localPath) ? null : new File(imageUri.localPath);
    }
}
