/*
 * A Glide bitmap transformation that centre-crops the source to the aspect ratio of the requested
 * output, at the source's own resolution, and paints it with rounded corners. Before Glide runs
 * it, setNeedRoundCorner or setAllRoundCorner can turn chosen corners square. updateDiskCacheKey
 * writes nothing to the digest.
 */
package com.ixrenix.apaas.widget.view.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * The radius is in output pixels measured against outHeight, and transform rescales it to the
 * cropped height.
 */
class RoundedCornersTransform(private var radius: Float) : BitmapTransformation() {
    private var isLeftTop = true
    private var isRightTop = true
    private var isLeftBottom = true
    private var isRightBottom = true

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var width: Int
        var height: Int
        // A source of 1000x800 with output 300x200 gives width 1000 and height 666. A 1000x600
        // source would overflow at 666, so height becomes 600 and width 600*1.5 = 900.
        if (outWidth > outHeight) { // 横图
            width = toTransform.width
            height = (width * (outHeight.toFloat() / outWidth)).toInt()
            if (height > toTransform.height) {
                // 如果截圖圖片高度大于原始圖片 需要利用高度來縮放
                height = toTransform.height
                width = (height * (outWidth.toFloat() / outHeight)).toInt()
            }
        } else if (outWidth < outHeight) { // 竖图
            height = toTransform.height
            width = (height * (outWidth.toFloat() / outHeight)).toInt()
            if (width > toTransform.width) {
                // 如果截圖圖片寬度大于原始圖片 需要利用寬度來縮放
                width = toTransform.width
                height = (width * (outHeight.toFloat() / outWidth)).toInt()
            }
        } else { // 正方形
            // A square output takes the shorter source side, so 1000x800 gives 800x800.
            width = minOf(toTransform.width, toTransform.height)
            height = width
        }

        // With radius 20, a crop height of 666 and outHeight 200, the drawn radius is 20*666/200 ≈
        // 66.6.
        val radius = this.radius * height.toFloat() / outHeight

        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()

        var shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // These are the centring offsets. A 1000x800 source cropped to 1000x666 gives left 0 and
        // top 67, and the shader is shifted up by 67.
        val left = (toTransform.width - width) / 2
        val top = (toTransform.height - height) / 2
        if (left != 0 || top != 0) {
            val matrix = Matrix()
            matrix.setTranslate(-left.toFloat(), -top.toFloat())
            shader.setLocalMatrix(matrix)
        }
        paint.setShader(shader)
        paint.setAntiAlias(true)

        val rectF = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
        // A square corner comes from painting a radius-sized rectangle with the same shader over
        // that corner, which fills the rounded cut-out with image pixels.
        if (!isLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint)
        }
        if (!isRightTop) {
            canvas.drawRect(canvas.width - radius, 0f, canvas.width.toFloat(), radius, paint)
        }
        if (!isLeftBottom) {
            canvas.drawRect(0f, canvas.height - radius, radius, canvas.height.toFloat(), paint)
        }
        if (!isRightBottom) {
            canvas.drawRect(canvas.width - radius, canvas.height - radius, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }
        return Bitmap.createBitmap(result)
    }

    /**
     * Glide reads the flags only when transform runs, so they must be set before the
     * transformation is used.
     */
    fun setNeedRoundCorner(lefTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        isLeftTop = lefTop
        isRightTop = rightTop
        isLeftBottom = leftBottom
        isRightBottom = rightBottom
    }

    fun setAllRoundCorner(isCorner: Boolean) {
        isLeftTop =  isCorner
        isRightTop = isCorner
        isLeftBottom = isCorner
        isRightBottom = isCorner
    }

    /**
     * The digest gets no bytes here, so the radius and corner flags never enter the key Glide
     * derives from this transformation.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

    }
}
