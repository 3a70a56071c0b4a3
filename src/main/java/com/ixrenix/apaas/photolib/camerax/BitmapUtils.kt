package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/** Frames of the CameraX analysis stream as bitmaps (PreviewAnalyzer). */
object BitmapUtils {
    /** Null when the frame can't be converted. */
    fun getBitmap(image: ImageProxy): Bitmap? = try {
        image.toBitmap()
    } catch (e: Exception) {
        null
    }
}
