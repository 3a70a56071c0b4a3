/*
 * Ties image loading to the user session: logging in starts the merchant module and installs a
 * global ImageLoader callback, and logging out removes it before stopping the module. The callback
 * turns each ImageUri into an ImageURI with an optional square thumbnail size. It then hands that
 * ImageURI to ImageMerchant, which either draws it into a view, with or without a watermark, or
 * downloads a bitmap. onUserLogIn must run before images are loaded through ImageLoader, since
 * until then this callback is not set.
 */
package com.ixrenix.apaas.widget.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Size
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageLoaderCallback
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.SafeParser

class ImagerMerchantModule {
    private val module = ImageMerchant()

    fun onUserLogIn(userUniqueId: String) {
        module.userLogin()
        ImageLoader.callback = object : ImageLoaderCallback {
            override fun setImageIntoView(
                imageUri: ImageUri,
                imageView: ImageView, options: RequestOptions?,
                drawable: Drawable?, storageType: String
            ) {
                // A thumbnailSize string becomes a square size, for example "200" gives 200 by
                // 200; null leaves the image unsized.
                var size: Size? = if (imageUri.thumbnailSize == null) {
                    null
                } else {
                    Size(
                        SafeParser.safeToInt(imageUri.thumbnailSize),
                        SafeParser.safeToInt(imageUri.thumbnailSize)
                    )
                }
                // A non-empty album local path is used directly; otherwise the URI is built from
                // the file name.
                val uri = imageUri.albumlocalPath.let { localPath ->
                    if (localPath.isNullOrEmpty()) {
                        ImageURI.from(imageUri.fileName, imageUri.createtime ?: "", storageType ?: "", size)
                    } else {
                        ImageURI(localPath, imageUri.createtime ?: "", storageType ?: "", size)
                    }
                }
                // An empty watermark description means a plain load; otherwise the six watermark
                // fields are copied onto a new WaterMark.
                if (TextUtils.isEmpty(imageUri.waterMark.waterMarkDes)) {
                    ImageMerchant.setImageIntoView(uri, imageView, options, drawable)
                } else {
                    val waterMark = WaterMark()
                    waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
                    waterMark.waterMarkComposite = imageUri.waterMark.waterMarkComposite
                    waterMark.waterMarkPosition = imageUri.waterMark.waterMarkPosition
                    waterMark.waterMarkStyle = imageUri.waterMark.waterMarkStyle
                    waterMark.waterMarkBean = imageUri.waterMark.waterMarkBean
                    waterMark.albumFree = imageUri.waterMark.albumFree
                    ImageMerchant.setImageIntoView(waterMark, uri, imageView, options, drawable)
                }
            }

            override fun getImageBitmap(
                imageUri: ImageUri,
                options: RequestOptions?,
                callback: CompletionCallback<Bitmap>
            ) {
                val size: Size? = if (imageUri.thumbnailSize == null) {
                    null
                } else {
                    Size(
                        SafeParser.safeToInt(imageUri.thumbnailSize),
                        SafeParser.safeToInt(imageUri.thumbnailSize)
                    )
                }
                // Bitmaps are always resolved from the file name, with storage taken from the
                // stroges field and never from a local path.
                val uri = ImageURI.from(imageUri.fileName, imageUri.createtime ?: "", imageUri.stroges ?: "", size)
                ImageMerchant.downloadImage(uri, options, callback)
            }

            override fun getTrueTime(): String {
                return TrueTimeService.getTrueTime()
            }
        }
    }

    fun onUserLogOut() {
        // The callback is cleared before the module logs out, the reverse of the login order.
        ImageLoader.callback = null
        module.userLogout()
    }

    fun onClearCache() {
        ImageMerchant.clearCache()
    }
}
