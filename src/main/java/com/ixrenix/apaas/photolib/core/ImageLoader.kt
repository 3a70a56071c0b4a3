/*
 * Routes image loading and a time lookup through a replaceable ImageLoaderCallback that the host
 * installs. Every setImageIntoView overload forwards to the same callback method, filling in a
 * null placeholder or an empty storage type. When no callback is set, the image calls do nothing,
 * and getTrueTime falls back to the device clock.
 */
package com.ixrenix.apaas.photolib.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.utils.CompletionCallback
import java.util.Date

object ImageLoader {

    /**
     * Volatile, so a callback installed on one thread is seen by loads on other threads.
     */
    @Volatile
    var callback: ImageLoaderCallback? = null

    fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, storageType: String) {
        callback?.setImageIntoView(imageUri, imageView, options, null, storageType)
    }

    fun setImageIntoView(
        imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, placeHolderIcon: Drawable?
    ) {
        callback?.setImageIntoView(imageUri, imageView, options, placeHolderIcon,"")
    }

    fun setImageIntoView(
        imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, placeHolderIcon: Drawable?, storageType: String
    ) {
        callback?.setImageIntoView(imageUri, imageView, options, placeHolderIcon,storageType)
    }

    //加载图片为bitmap回调
    fun getImageBitmap(imageUri: ImageUri, options: RequestOptions?, callback: CompletionCallback<Bitmap>) {
        // The parameter shadows the property, so this.callback is needed to reach the installed
        // loader.
        this.callback?.getImageBitmap(imageUri, options, callback)
    }

    fun getTrueTime(): String {
        val trueTime = this@ImageLoader.callback?.getTrueTime()
        if (trueTime != null) {
            return trueTime
        } else {
            // Fallback is device epoch milliseconds as a decimal string.
            val startTime = Date()
            return startTime.time.toString()
        }

    }

}
