/*
 * Draws a loading spinner of twelve short rounded line segments arranged around the view's center,
 * each with a different opacity, so that one bright spot appears to travel around the ring.
 * startLoading drives an infinite one-second animator that rewrites control and redraws, and
 * onDraw turns control into the per-segment alpha values. Animator lifecycle events are forwarded
 * to an optional listener, and setLoadingViewColor changes the tint while the spinner keeps
 * running. The animator's listeners are detached when it ends or is cancelled.
 */
package com.ixrenix.apaas.widget.view.recording.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.widget.view.recording.adapter.RecordViewAdapter

class RecordLoadingView : View {

    private var mWidth = 0
    private var mHeight = 0
    private var mCenterY: Float = 0.toFloat()
    private var mCenterX: Float = 0f
    private var mPaint: Paint? = null
    private var valueAnimator: ValueAnimator? = null
    /**
     * Phase of the spinner that the animator sets, stepping from 12 down to 1; it is 1 until the
     * first animation frame arrives.
     */
    private var control // 控制绘制透明值的变量
            = 1
    private var onValueAnimatorListener: OnValueAnimatorListener? = null

    // 设置属性：画笔宽度，花瓣长度
    private var mSegmentWidth = 2f
    /**
     * Each segment runs from this distance above the center out to twice this distance, so the
     * ring's outer radius is 2 × mSegmentLength plus half the stroke width.
     */
    private var mSegmentLength = 10f


    private var mSegmentColor = ColorUtil.parseColor("#7F8489")


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        // 实例化画笔并打开抗锯齿
        mPaint = Paint()
        //打开抗锯齿
        mPaint?.isAntiAlias = true
        //设置线条样式
        mPaint?.strokeCap = Paint.Cap.ROUND
        //设置画笔的样式类型，STROKE表示描边
        //注意：Style.FILL：填充内部；Style.FILL_AND_STROKE：填充内部和描边；Style.STROKE：仅描边
        mPaint?.style = Paint.Style.STROKE
        //设置画笔的颜色
        mPaint?.color = mSegmentColor
        //设置画笔的宽度（粗细）
        mPaint?.strokeWidth = mSegmentWidth
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取 控件的宽度和高度
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)

        // The center comes from the raw measure-spec sizes rather than from the measured
        // dimensions.
        mCenterX = mWidth / 2f
        mCenterY = mHeight / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The color is reapplied on every draw so a change from setLoadingViewColor takes effect
        // here; the per-segment alpha set below then replaces the color's own alpha.
        mPaint?.color = mSegmentColor

        // 画花瓣12笔（参数）
        for (i in 1..12) {
            // Example with control = 12: i = 12 gives 24 % 12 = 0, so alpha is 0, and i = 11 gives
            // 23 % 12 = 11, so alpha is 11 × 255 / 12 = 233. The twelve 30° rotations add up to
            // 360°, so the canvas ends the loop back where it started.
            mPaint!!.alpha = (control + i) % 12 * 255 / 12// 控制绘制透明值
            // arg1和arg2~开始、结束X坐标
            // arg3和arg4~开始、结束Y坐标
            canvas.drawLine(mCenterX, mCenterY - mSegmentLength, mCenterX, mCenterY - mSegmentLength * 2, mPaint!!)
            // 旋转画布30画花笔
            canvas.rotate(30f, mCenterX, mCenterY)
        }
    }

    /**
     * 设置加载进度条颜色
     *
     * @param color
     */
    fun setLoadingViewColor(color: Int) {
        mSegmentColor = color
        invalidate()
    }

    /**
     * 开始动画
     */
    fun startLoading(position: Int) {
        // Cancels any running animator so that two animators never write control; the old
        // animator's cancel handler also notifies the listener and detaches itself.
        valueAnimator?.cancel()
        // Counting down from 12 to 1 shifts which segment is brightest; with a linear 1000 ms
        // cycle and RESTART, the spot makes one full turn per second.
        valueAnimator = ValueAnimator.ofInt(12, 1)
        valueAnimator!!.duration = 1000
        valueAnimator!!.interpolator = LinearInterpolator()//不停顿
        valueAnimator!!.repeatCount = ValueAnimator.INFINITE//循环播放 INFINITE : 无限
        valueAnimator!!.repeatMode = ValueAnimator.RESTART
        // Each frame stores the new phase and requests a redraw, which is the only way onDraw sees
        // control change.
        valueAnimator!!.addUpdateListener { animation ->
            control = animation.animatedValue as Int
            invalidate()
        }

        valueAnimator!!.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animator: Animator) {
                onValueAnimatorListener?.onStart(position)
            }

            // Both end overloads behave the same: they report the end and detach every listener,
            // so this animator cannot call into the view again.
            override fun onAnimationEnd(animator: Animator, isReverse: Boolean) {
                onValueAnimatorListener?.onEnd()
                valueAnimator!!.removeAllListeners()
                valueAnimator!!.removeAllUpdateListeners()
            }

            override fun onAnimationEnd(animator: Animator) {
                Log.d("RecordLoadingView", "onAnimationEnd")
                onValueAnimatorListener?.onEnd()
                valueAnimator!!.removeAllListeners()
                valueAnimator!!.removeAllUpdateListeners()
            }

            override fun onAnimationCancel(animator: Animator) {
                Log.d("RecordLoadingView", "onAnimationCancel")
                onValueAnimatorListener?.onCancel()
                valueAnimator!!.removeAllListeners()
                valueAnimator!!.removeAllUpdateListeners()
            }

            // With an infinite repeat count this fires once per one-second cycle until cancelled.
            override fun onAnimationRepeat(animator: Animator) {
                onValueAnimatorListener?.onRepeat()
            }
        })

        valueAnimator!!.start()
    }

    /**
     * 停止动画
     */
    fun stopLoading() {
        // 不建议使用end() ，end会将value的值变为目标值,即1
        valueAnimator?.cancel()
    }

    interface OnValueAnimatorListener {
        fun onStart(position: Int)

        fun onEnd()

        fun onRepeat()

        fun onCancel()
    }

    /**
     * The argument is stored through a cast to OnValueAnimatorListener, and the animator callbacks
     * above are forwarded to it.
     */
    fun setValueAnimatorListener(onValueAnimatorListener: RecordViewAdapter.BuildValueAnimatorListener?) {
        this.onValueAnimatorListener = onValueAnimatorListener as OnValueAnimatorListener?
    }

}
