/*
 * Draws text watermarks onto images as a Glide transformation, painting directly onto the bitmap
 * Glide passes in. A Builder collects the context, bean, description, style, position and global
 * flag, and the constructor copies them into fields and sets up two white anti-aliased paints. On
 * each transform the global flag chooses between a three-row block built from the bean's fields
 * and a single wrapped description. Both paths size the text from the bitmap width, pick a shadow
 * from the style and a start height from the position, then return the same bitmap. The disk cache
 * key is built from those same inputs.
 */
package com.ixrenix.apaas.photolib.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.utils.ApplicationContext

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import kotlin.math.ceil

class WaterMarkTransformationUtil(builder: Builder) : BitmapTransformation() {

    private var isGlobal: Boolean = false
    private lateinit var waterMarkDes: String
    private lateinit var waterMarkStyle: String
    private lateinit var waterMarkPosition: String
    private lateinit var waterMarkBean: WaterMarkBean
    /**
     * Both paints are reused on every transform, and each call resets their text size, typeface
     * and shadow before drawing.
     */
    private var textPaint: TextPaint = TextPaint()
    private var timePaint: TextPaint = TextPaint()
    private lateinit var mContext: Context

    /**
     * Reads every lateinit field of the builder, so context, bean, description, style and position
     * must all be set before build(), or the read throws UninitializedPropertyAccessException.
     */
    init {
        textPaint.color = Color.WHITE
        // smooth text
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.isFilterBitmap = true

        timePaint.color = Color.WHITE
        // smooth text
        timePaint.isAntiAlias = true
        timePaint.isDither = true
        timePaint.isFilterBitmap = true
        waterMarkStyle = builder.waterMarkStyle
        waterMarkPosition = builder.waterMarkPosition
        waterMarkBean = builder.waterMarkBean
        isGlobal = builder.isGlobal
        waterMarkDes = builder.waterMarkDes
        this.mContext = builder.mContext
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Starts as the input, so if drawing throws, the catch returns the input bitmap with
        // whatever was already drawn on it.
        var bitmap = toTransform

        try {
            if (isGlobal) {
                bitmap = addGlobalWaterMark(bitmap)
            } else {
                bitmap = addNormalWaterMark(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * The cache key covers the package name, the four bean text fields, the description, style,
     * position and global flag. Anything else that
     * changes the drawn output must also be added here, or Glide may reuse an earlier cached
     * result.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        try {
            val s = "${mContext.packageName}${waterMarkBean.pageAndUserName}${waterMarkBean.time}${waterMarkBean.dateAndWeekday}${waterMarkBean.address}|$waterMarkDes|$waterMarkStyle|$waterMarkPosition|$isGlobal"
            messageDigest.update(s.toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Each setter returns the builder so calls can be chained, and isGlobal is the only field with
     * a default (false).
     */
    class Builder {
        fun setContext(context: Context): WaterMarkTransformationUtil.Builder {
            this.mContext = context
            return this
        }

        lateinit var mContext: Context
        lateinit var waterMarkBean: WaterMarkBean
        var isGlobal: Boolean = false
        lateinit var waterMarkDes: String
        lateinit var waterMarkStyle: String
        lateinit var waterMarkPosition: String

        fun setWaterMarkBean(waterMarkBean: WaterMarkBean): WaterMarkTransformationUtil.Builder {
            this.waterMarkBean = waterMarkBean
            return this
        }

        fun setGlobal(isGlobal: Boolean): WaterMarkTransformationUtil.Builder {
            this.isGlobal = isGlobal
            return this
        }

        fun setWaterMarkDes(waterMarkDes: String): WaterMarkTransformationUtil.Builder {
            this.waterMarkDes = waterMarkDes
            return this
        }

        fun setWaterMarkStyle(waterMarkStyle: String): WaterMarkTransformationUtil.Builder {
            this.waterMarkStyle = waterMarkStyle
            return this
        }

        fun setWaterMarkPosition(waterMarkPosition: String): WaterMarkTransformationUtil.Builder {
            this.waterMarkPosition = waterMarkPosition
            return this
        }

        fun build(): WaterMarkTransformationUtil {
            return WaterMarkTransformationUtil(this)
        }
    }

    /**
     * 构建全局水印
     */
    private fun addGlobalWaterMark(oldBitmap: Bitmap): Bitmap {
        if (waterMarkBean == null) return oldBitmap;
        val width = oldBitmap.width
        val height = oldBitmap.height
        val canvas = Canvas(oldBitmap)
        // The text size is one twenty-fifth of the width, rounded up: a width of 1080 gives 43.2,
        // so 44, and it also serves as the padding from the edges.
        val textSize = ceil((width / 25.0)).toFloat()
        textPaint.textSize = textSize
        timePaint.textSize = textSize

        // set custom font
        val fontTypeface =
            Typeface.createFromAsset(ApplicationContext.getContext().assets, "fonts/OpenSans-Regular.ttf")
        textPaint.typeface = fontTypeface
        timePaint.typeface = fontTypeface
        // "darken" and any unrecognised style give the same black shadow offset by 5 px, while
        // "translucent" uses alpha 256 * 40 / 100 = 102 out of 255.
        when (waterMarkStyle) {
            "darken" -> {
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
                timePaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
            }
            "translucent" -> {//40%透明度
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.argb(256 * 40 / 100, 0, 0, 0))
                timePaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.argb(256 * 40 / 100, 0, 0, 0))
            }
            else -> {
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
                timePaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
            }
        }
        // Name, date and address wrap at three quarters of the canvas width, for example 750 px on
        // a 1000 px bitmap.
        val textWidth = canvas.width * 3 / 4
        val pageAndUserName = waterMarkBean.pageAndUserName
        val dateAndWeekday = waterMarkBean.dateAndWeekday
        val address = waterMarkBean.address
        val time = waterMarkBean.time
        // The time layout is exactly as wide as the measured time text, and the date layout gets
        // what is left of textWidth.
        val timeWidth = timePaint.measureText(time)

        //人员
        val userAndPage = StaticLayout.Builder.obtain(
            pageAndUserName, 0, pageAndUserName.length, textPaint, textWidth
        ).build()

        //时间
        val timeText = StaticLayout.Builder.obtain(
            time, 0, time.length, timePaint, timeWidth.toInt()
        ).build()

        //日期
        val dateAndWeekdayText = StaticLayout.Builder.obtain(
            dateAndWeekday, 0, dateAndWeekday.length, textPaint,
            (textWidth - timeWidth).toInt()
        ).build()

        //地址
        val addressText = StaticLayout.Builder.obtain(
            address, 0, address.length, textPaint, textWidth
        ).build()
        val lineFirstHeight = userAndPage.height
        // The second row holds the time and date side by side, so its height is the taller of the
        // two layouts.
        val lineSecHeight = Math.max(dateAndWeekdayText.height, timeText.height)
        val lineThirdHeight = addressText.height
        val actualTextHeight = lineFirstHeight + lineSecHeight + lineThirdHeight

        //实际水印的绘制高度
        val waterMarkDrawY = when (waterMarkPosition) {
            "top" -> textSize
            "center" -> height / 2.0f
            else -> height - actualTextHeight - textSize
        }
        // Vertical start: "top" is one textSize below the top edge, "center" puts the block's top
        // at mid-height, and any other value leaves its bottom one textSize above the bottom edge.
        // Each layout is drawn inside save/restore so every translate is measured from the canvas
        // origin.
        canvas.save()
        //padding
        canvas.translate(textSize, waterMarkDrawY)
        userAndPage.draw(canvas)
        canvas.restore()
        val secWPosY = waterMarkDrawY + lineFirstHeight
        canvas.save()
        canvas.translate(textSize, secWPosY)
        timeText.draw(canvas)
        canvas.restore()
        // Bottom-aligns the date with the time: if the time is 50 px tall and the date 100 px, the
        // date starts 50 px above the second row's top.
        val thirdWPosY = secWPosY + timeText.height - dateAndWeekdayText.height
        canvas.save()
        // The date starts after the time text with a gap of one textSize.
        canvas.translate(textSize + timeWidth + textSize, thirdWPosY)
        dateAndWeekdayText.draw(canvas)
        canvas.restore()
        canvas.save()
        // The address goes below the taller of the time and date layouts, so wrapped dates never
        // overlap it.
        canvas.translate(textSize, secWPosY + lineSecHeight)
        addressText.draw(canvas)
        canvas.restore()
        return oldBitmap
    }

    private fun addNormalWaterMark(oldBitmap: Bitmap): Bitmap {
        // An empty description leaves the bitmap untouched.
        if (TextUtils.isEmpty(waterMarkDes)) return oldBitmap

        val width = oldBitmap.width
        val height = oldBitmap.height
        val canvas = Canvas(oldBitmap)
        // Same width-based sizing as the global path, but only textPaint is configured because no
        // time is drawn here.
        val textSize = ceil((width / 25.0)).toFloat()
        textPaint.textSize = textSize

        // set custom font
        val fontTypeface =
            Typeface.createFromAsset(ApplicationContext.getContext().assets, "fonts/OpenSans-Regular.ttf")
        textPaint.typeface = fontTypeface
        when (waterMarkStyle) {
            "darken" -> {
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
            }
            "translucent" -> {//40%透明度
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.argb(256 * 40 / 100, 0, 0, 0))
            }
            else -> {
                textPaint.setShadowLayer(5.0f, 5.0f, 5.0f, Color.BLACK)
            }
        }
        val textWidth = canvas.width * 3 / 4
        //描述
        val waterDes =
            StaticLayout.Builder.obtain(
                waterMarkDes, 0, waterMarkDes.length, textPaint, textWidth
            ).build()

        val waterDesHeight = waterDes.height
        canvas.save()
        // Same placement rules as the global path, using the wrapped description's height for the
        // bottom case.
        if (waterMarkPosition == "top") {
            canvas.translate(textSize, textSize)
        } else if (waterMarkPosition == "center") {
            canvas.translate(textSize, height / 2.0f)
        } else {
            canvas.translate(textSize, height - waterDesHeight - textSize)
        }
        waterDes.draw(canvas)
        canvas.restore()
        return oldBitmap
    }
}
