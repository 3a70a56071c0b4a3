package com.ixrenix.quarora.widget

import android.graphics.*
import android.graphics.drawable.Drawable

/** Draws a bitmap as a circle (the avatar on the navigation bar). */
class CircleImageDrawable(private val bitmap: Bitmap) : Drawable() {
    private val size = minOf(bitmap.width, bitmap.height)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.save()
        canvas.translate(b.left.toFloat(), b.top.toFloat())
        canvas.scale(b.width().toFloat() / size, b.height().toFloat() / size)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        canvas.restore()
    }

    override fun getIntrinsicWidth() = size
    override fun getIntrinsicHeight() = size
    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
