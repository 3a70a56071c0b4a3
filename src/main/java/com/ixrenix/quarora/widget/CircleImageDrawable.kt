package com.ixrenix.quarora.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws a bitmap cropped to a circle (the head portrait of the navigation bar).
 */
class CircleImageDrawable(private val bitmap: Bitmap) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
    private val diameter = minOf(bitmap.width, bitmap.height)

    override fun draw(canvas: Canvas) {
        val r = diameter / 2f
        canvas.drawCircle(r, r, r, paint)
    }

    override fun getIntrinsicWidth() = diameter

    override fun getIntrinsicHeight() = diameter

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
