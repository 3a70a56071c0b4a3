/*
 * Contract the image backend implements and installs into ImageLoader.callback: drawing into
 * views, loading bitmaps asynchronously, and supplying a time string, where null makes ImageLoader
 * use the device clock.
 */
package com.ixrenix.apaas.photolib.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.utils.CompletionCallback

interface ImageLoaderCallback {
    fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, placeHolderIcon: Drawable?, storageType: String)

    fun getImageBitmap(imageUri: ImageUri, options: RequestOptions?, callback: CompletionCallback<Bitmap>)

    fun getTrueTime(): String?
}
