/*
 * Pairs an image location with optional display details: the target ImageView, Glide request
 * options and a replacement drawable.
 */
package com.ixrenix.apaas.engine.network.imagermerchant

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions

open class ImageTarget(
    var imageURI: ImageURI,
    var more: More?
) {
    class More(
        val targetView: ImageView,
        val options: RequestOptions,
        val replacer: Drawable,
    )
}
