/*
 * Connects the photo library's ImageLoader to the ImageMerchant network module for one user
 * session. onUserLogIn logs the module in and installs an ImageLoaderCallback. That callback turns
 * each library ImageUri into an ImageURI, so ImageMerchant serves view loading and bitmap
 * downloads and TrueTimeService serves time lookups. onUserLogOut removes the callback before
 * logging the module out, so the callback is installed only between the two session calls.
 * onClearCache forwards straight to ImageMerchant's cache clearing.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.engine.network.imagermerchant.ImageMerchant
import com.ixrenix.apaas.engine.network.imagermerchant.ImageURI
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageLoaderCallback
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback

class ImagerMerchantModule {

    private val module = ImageMerchant()


    fun onUserLogIn(userUniqueId: String) {
        module.userLogin()


        ImageLoader.setCallback(object: ImageLoaderCallback {

            override fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, drawable: Drawable?, storageType: String?) {
                // Null path, name, creation time and storage type are each mapped to an empty
                // string before the ImageURI is built.
                val uri = ImageURI(imageUri.localPath?:"", imageUri.fileName?:"", imageUri.createtime?:"", storageType ?: "")
                // A watermark is used only when its description is non-empty, because
                // TextUtils.isEmpty treats null and "" alike. Its five fields are copied into a
                // new WaterMark rather than passing imageUri.waterMark itself.
                if (!TextUtils.isEmpty(imageUri.waterMark.waterMarkDes)) {
                    val waterMark = WaterMark()
                    waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
                    waterMark.waterMarkComposite = imageUri.waterMark.waterMarkComposite
                    waterMark.waterMarkPosition = imageUri.waterMark.waterMarkPosition
                    waterMark.waterMarkStyle = imageUri.waterMark.waterMarkStyle
                    waterMark.waterMarkBean = imageUri.waterMark.waterMarkBean
                    ImageMerchant.setImageIntoView(waterMark, uri, imageView, options, drawable)
                } else {
                    ImageMerchant.setImageIntoView(uri, imageView, options, drawable)
                }
            }

            override fun getImageBitmap(imageUri: ImageUri, options: RequestOptions?, callback: CompletionCallback<Bitmap>) {
                // Unlike setImageIntoView, the storage type here is always empty and no watermark
                // is considered; the bitmap is delivered through callback.
                val uri = ImageURI(imageUri.localPath?:"", imageUri.fileName?:"", imageUri.createtime?:"", "")
                ImageMerchant.downloadImage(uri, options, callback)
            }

            override fun getTrueTime(): String {
                return TrueTimeService.getTrueTime()
            }
        })

    }

    /**
     * The callback is cleared before the module logs out, so no further ImageLoader requests reach
     * ImageMerchant through it.
     */
    fun onUserLogOut() {
        ImageLoader.setCallback(null)
        module.userLogout()
    }

    fun onClearCache() {
        ImageMerchant.clearCache()
    }
}
