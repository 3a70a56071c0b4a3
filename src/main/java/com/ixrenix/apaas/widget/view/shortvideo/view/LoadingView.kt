/*
 * Spinner that draws twelve radial segments with stepped transparency and makes them seem to turn
 * by redrawing with a shifting offset. onMeasure fixes the center and onDraw draws from the
 * current control value. startLoading runs an endless animator that updates control and
 * invalidates, and stopLoading cancels it. Animator events go to an optional
 * OnValueAnimatorListener.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class LoadingView : View {
    private var mPaint: Paint? = null
    private var valueAnimator: ValueAnimator? = null
    /**
     * Phase offset in 1..12, set by the animator; starting at 1 gives a frame drawn before
     * startLoading the same gradient.
     */
    private var control = 1
    private var mWidth = 0
    private var mHeight = 0
    private var mCenterX = 0F
    private var mCenterY = 0F
    private var mSegmentWidth = 2f
    private var mSegmentLength = 10f

    /**
     * onDraw overrides this color's alpha per segment, so only its RGB part shows.
     */
    private var mSegmentColor = 0xffffffff.toInt()

    private var onValueAnimatorListener: OnValueAnimatorListener? = null


    constructor(context: Context): super(context) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.strokeCap = Paint.Cap.ROUND
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.color = mSegmentColor
        mPaint!!.strokeWidth = mSegmentWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        mCenterX = mWidth / 2f
        mCenterY = mHeight / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //因为叶片个数为12，每次绘制旋转360/12=30度
        mPaint?.color = mSegmentColor
        // Integer alpha is ((control + i + 1) mod 12) * 255 / 12. With control 1, segment 0 gets
        // 42, segment 10 gets 0 and segment 11 gets 21, so one segment is invisible and the
        // brightest (233) sits just before it. Lines run 10 to 20 px above the center whatever the
        // view size.
        for (i in 0..11) {
            //叶片由顶部的灰色渐变到底部的白色（从Android面向用户的视觉来说）
            mPaint!!.alpha = (control + (i + 1)) % 12 * 255 / 12
            //画线，从圆上开始绘制，长度为线的长度，因为圆的半径已经足够长，所以不用担心线不够长
            canvas.drawLine(
                mCenterX,
                mCenterY - mSegmentLength,
                mCenterX,
                mCenterY - mSegmentLength * 2,
                mPaint!!
            )
            // Twelve 30 degree turns add up to 360, so the canvas ends at its starting angle
            // without save and restore.
            canvas.rotate(30f, mCenterX, mCenterY)
        }
    }



    fun setLoadingViewColor(color: Int) {
        // onDraw re-applies this color each frame and then replaces its alpha, so the given
        // color's alpha has no effect.
        mSegmentColor = color
        invalidate()
    }

    /**
     * 开始播放加载动画
     */
    fun startLoading(position: Int) {
        // Cancelling the old animator fires its onCancel and onEnd on the listener, so a restart
        // is seen as an end followed by a new onStart.
        valueAnimator?.cancel()
        // Steps from 12 down to 1 each second, about 83 ms per value, moving the brightest segment
        // one place per step. With infinite repeat, a run ends only by cancel.
        valueAnimator = ValueAnimator.ofInt(12, 1)
        valueAnimator?.let {
            it.duration = 1000
            it.interpolator = LinearInterpolator()
            it.repeatCount = ValueAnimator.INFINITE //设置无限重复
            it.repeatMode = ValueAnimator.RESTART //设置每次启动效果为重新开始

            it.addUpdateListener { animation: ValueAnimator ->
                //可以直接赋值，因为刷新是高频行为，不需要去担心对象重新创建，产生内存问题
                control = animation.animatedValue as Int
                //重绘
                invalidate()
            }

            // 设置动画监听器
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onValueAnimatorListener?.onStart(position)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onValueAnimatorListener?.onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    onValueAnimatorListener?.onCancel()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    onValueAnimatorListener?.onRepeat()
                }
            })

            it.start()
        }
    }

    fun stopLoading(isStop: Boolean) {
        // Passing false does nothing; after a cancel the last frame stays drawn because control
        // keeps its value.
        if (valueAnimator != null && isStop) {
            valueAnimator?.cancel()
        }
    }

    fun setValueAnimatorListener(onValueAnimatorListener: OnValueAnimatorListener) {
        // Only one listener is held, and it is read as each event fires, so one set after
        // startLoading still gets later events.
        this.onValueAnimatorListener = onValueAnimatorListener
    }

    interface OnValueAnimatorListener {

        // 动画开始
        fun onStart(position: Int)

        // 动画结束
        fun onEnd()

        // 动画取消
        fun onCancel()

        // 动画重复
        fun onRepeat()
    }
}
