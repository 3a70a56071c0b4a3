/*
 * Image-load failure that wraps the cause and keeps the image URI for its string form.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.exception.toString

class ImagerMerchantException(
    private val imageURI: ImageURI,
    cause: Throwable
) : Exception(cause) {

    override val message: String?
        get() = cause?.message

    override fun toString(): String {
        return this.toString(
            mapOf(
                "filePath" to imageURI.filePath,
                "fileName" to imageURI.fileName,
                "dateTime" to imageURI.dateTime,
                "storageType" to imageURI.storageType,
                "resize" to (imageURI.thumbnailSize?.toString() ?: "")
            )
        )
    }

}
