package com.ixrenix.quarora.util

import android.content.Context
import android.graphics.Bitmap

/**
 * Bitmap helpers for the head portrait.
 */
object BitmapUtil {

    /**
     * Scales the bitmap to a square of sizeDp (density-independent pixels).
     */
    fun fitBitmap(context: Context, bitmap: Bitmap, sizeDp: Int): Bitmap {
        val size = (sizeDp * context.resources.displayMetrics.density + 0.5f).toInt()
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }
}
