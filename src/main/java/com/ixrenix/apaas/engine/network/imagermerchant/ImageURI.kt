/*
 * Describes an image by path, name, date and storage type, with optional resize.
 */
package com.ixrenix.apaas.engine.network.imagermerchant

import android.util.Size

class ImageURI @JvmOverloads constructor(
    val filePath: String,
    val fileName: String,
    val dateTime: String,
    val storageType: String = ""
) {
    var resize: Size? = null
}
