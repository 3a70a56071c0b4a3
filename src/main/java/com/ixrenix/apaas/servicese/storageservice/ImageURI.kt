/*
 * Builds image file paths under PathConstant.IMAGEPATH. Thumbnails go into a w_{width}h_{height}
 * subfolder. The path is wrapped in ImageURI together with a timestamp and a storage type.
 */
package com.ixrenix.apaas.servicese.storageservice

import android.util.Size
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.fileName

private object StoragePath {
    /**
     * 图片文件路径
     */
    fun imageFile(fileName: String, thumbnailSize: Size? = null): String {
        // An empty name yields an empty path rather than the bare folder.
        if (fileName.isEmpty()) {
            return ""
        }
        var containFolder = PathConstant.IMAGEPATH
        if (thumbnailSize != null) {
            // Size(200, 100) gives the child folder w_200h_100 under IMAGEPATH.
            val childpath = "w_${thumbnailSize.width}h_${thumbnailSize.height}"
            containFolder = containFolder.appendPathComponet(childpath)
        }

        return containFolder.appendPathComponet(fileName)
    }

    fun imageFile(fileName: String): String {
        if (fileName.isEmpty()) {
            return ""
        }
        return PathConstant.IMAGEPATH.appendPathComponet(fileName)
    }

    /**
     * The one string is parsed by SafeParser.safeToInt for both dimensions, so width and height
     * are always equal; a null or empty string means no thumbnail folder.
     */
    fun imageFile(fileName: String, thumbnailWH: String? = null): String {
        return imageFile(
            fileName,
            if (thumbnailWH.isNullOrEmpty()) null else Size(
                SafeParser.safeToInt(thumbnailWH),
                SafeParser.safeToInt(thumbnailWH)
            )
        )

    }
}

class ImageURI @JvmOverloads constructor(
    val filePath: String,
    val dateTime: String,
    /**
     * 当前图片存储的类型
     */
    val storageType: String = "",
    val thumbnailSize: Size? = null
) {
    /**
     * Recomputed from filePath on each read via the fileName extension.
     */
    val fileName: String
        get() = filePath.fileName

    companion object {
        @JvmOverloads
        fun from(
            fileName: String,
            dateTime: String,
            storageType: String = "",
            thumbnailSize: Size? = null
        ): ImageURI {
            // With a size, the path goes into the thumbnail subfolder; otherwise it sits directly
            // under IMAGEPATH.
            if (thumbnailSize != null) {
                val imageFile = StoragePath.imageFile(fileName, thumbnailSize)

                return ImageURI(
                    imageFile, dateTime, storageType, thumbnailSize
                )
            } else {
                return ImageURI(
                    StoragePath.imageFile(fileName), dateTime, storageType, thumbnailSize
                )
            }
        }
    }
}
