/*
 * Draws a circular icon whose upper image repeatedly rises into place, driven by an infinite
 * ObjectAnimator. anim() animates the private progress field, and every change invalidates the
 * view so onDraw repaints with the new offset. stop() cancels the animator and leaves the icon at
 * its last offset. Drawing uses measured sizes, so the view should be laid out before anim() is
 * called.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Property
import android.view.View

import com.ixrenix.smartsfa.R

class QueueAlertIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Redraws on every set, which lets each animator frame move the icon.
     */
    private var progress: Float = 0f
        set(v) {
            field = v
            invalidate()
        }

    private var paint = Paint()
    private val bg1: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.shangchuan_01)
    private val icon2: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.shangchuan_02)


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The paint is reset on every draw; the circle and the masking rectangle share the same
     * colour.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        paint.color = resources.getColor(R.color.login_disable)
        paint.isAntiAlias = true;
        canvas.drawCircle(
            measuredWidth / 2f,
            measuredHeight / 2f,
            measuredWidth / 2f,
            paint
        )
        canvas.drawBitmap(
            bg1,
            (measuredWidth - bg1.width) / 2f,
            (measuredHeight - bg1.height) / 2f,
            paint
        )
        // The top is at (height - progress) / 2. Example: height 100 and icon height 40 give a top
        // at 50 when progress is 0 and a top at 30 when progress is 40, so the icon rises from the
        // centre line to a centred position.
        canvas.drawBitmap(
            icon2,
            (measuredWidth - icon2.width) / 2f,
            (measuredHeight - progress) / 2f,
            paint
        )
        // The rectangle covers the middle half of the icon's width just below its centred bottom,
        // hiding the part that sticks out while it is lower. Example: height 100 and icon height
        // 40 cover y 69 to 86 (0.9). Views under 70 px stop at 0.75 of the icon height instead.
        if (measuredHeight < 70) {
            canvas.drawRect(
                measuredWidth / 2f - icon2.width / 4  + 1,
                (measuredHeight + icon2.height) / 2f - 1,
                (measuredWidth + icon2.width / 2) / 2f - 1,
                (measuredHeight/2f + icon2.height * 0.75f),
                paint
            )
        } else {
            canvas.drawRect(
                measuredWidth / 2f - icon2.width / 4  + 1,
                (measuredHeight + icon2.height) / 2f - 1,
                (measuredWidth + icon2.width / 2) / 2f - 1,
                (measuredHeight/2f + icon2.height * 0.9f),
                paint
            )
        }
    }

    private var anim: ObjectAnimator? = null
    fun anim() {
        // Any running animator is cancelled first, so repeated calls never leave two animators
        // driving progress.
        anim?.cancel()
        anim = ObjectAnimator.ofFloat(this, object : Property<QueueAlertIconView, Float>(Float::class.java, "progress") {
            override fun get(v: QueueAlertIconView): Float = v.progress
            override fun set(v: QueueAlertIconView, value: Float) {
                v.progress = value
            }
        }, 0f, icon2.height.toFloat())
        anim?.duration = 1200
        anim?.repeatCount = ValueAnimator.INFINITE
        anim?.start()
    }

    fun stop() {
        anim?.cancel()
    }

}
