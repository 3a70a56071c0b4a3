/*
 * Contract for turning an ImageUri into a Glide URL or a local File for detail, thumbnail and
 * plain loads.
 */
package com.ixrenix.apaas.photolib.core;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.File;

public interface PhotoDownloader {

     GlideUrl createDetailUrl(ImageUri imageUri);

     GlideUrl createThumUrl(ImageUri imageUri);
     GlideUrl createUrl(ImageUri imageUri);

     File createLocal(ImageUri imageUri);

     File createDetailLocal(ImageUri imageUri);
}
