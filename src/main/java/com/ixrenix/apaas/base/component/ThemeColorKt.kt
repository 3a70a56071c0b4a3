/*
 * Derives a pale, fully opaque tint from a packed RGB color int.
 */
package com.ixrenix.apaas.base.component

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Alpha is masked away and Color.rgb makes the result opaque; for example, black gives 0 + 255 ×
 * 0.85 = 216 per channel, which is 0xFFD8D8D8.
 */
fun @receiver:ColorInt Int.lighterColor(): Int {
    val r = (((this.and(0xFF0000)).shr(16))).toFloat()
    val g = (((this.and(0x00FF00)).shr(8))).toFloat()
    val b = (((this.and(0x0000FF)))) .toFloat()
    // move each channel 85% of the way towards white
    return Color.rgb(
        (r + (255 - r) * 0.85f).toInt(),
        (g + (255 - g) * 0.85f).toInt(),
        (b + (255 - b) * 0.85f).toInt()
    )
}
