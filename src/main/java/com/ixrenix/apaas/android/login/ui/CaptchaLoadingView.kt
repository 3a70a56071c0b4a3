package com.ixrenix.apaas.android.login.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * <p>
 *与系统加载loading样式 相同 带颜色刷新的loading View
 * </p>
 */
class CaptchaLoadingView : View {
    //控件宽度
    private var mWidth = 0

    //控件高度
    private var mHeight = 0

    //控件中心x坐标
    private var mCenterX = 0f

    //控件中心y坐标
    private var mCenterY = 0f

    private var mPaint: Paint? = null

    //控制线条透明度 范围1-12
    private var control = 1

    //线条宽度
    private var mSegmentWidth = 2f

    //线条长度
    private var mSegmentLength = 10F

    //线条颜色
    private var mSegmentColor = -1 //默认白色

    private var valueAnimator: ValueAnimator? = null

    private var onValueAnimatorListener: OnValueAnimatorListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        //初始化画笔
        mPaint = Paint()
        mPaint!!.isAntiAlias = true //抗锯齿
        mPaint!!.strokeCap = Paint.Cap.ROUND //Cap.ROUND(或圆形)样式
        mPaint!!.style = Paint.Style.STROKE //空心效果
        mPaint!!.color = mSegmentColor //设置颜色
        mPaint!!.strokeWidth = mSegmentWidth //设置笔刷宽度、线宽
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        mCenterX = mWidth / 2f
        mCenterY = mHeight / 2f
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mPaint != null) {
            //设置线条颜色
            mPaint!!.color = mSegmentColor
        }
        for (i in 0..11) {
            //设置每条线的透明度
            mPaint!!.alpha = 255 * ((control + i + 1) % 12) / 12
            // Each spoke runs from one to two segment lengths above the centre, which is 10 to 20
            // px with the defaults.
            canvas.drawLine(
                mCenterX,
                mCenterY - mSegmentLength,
                mCenterX,
                mCenterY - mSegmentLength * 2,
                mPaint!!
            )
            // Twelve 30° turns add up to 360°, so the canvas ends back in its starting
            // orientation.
            canvas.rotate(30f, mCenterX, mCenterY)
        }
    }

    /**
     * 设置加载动画颜色
     *
     * @param color
     */
    fun setLoadingViewColor(color: Int) {
        mSegmentColor = color
        invalidate() //刷新
    }

    // 启动动画
    fun startLoading() {
        // Counting down 12..1 shifts the alpha pattern by one segment per step, which makes the
        // spokes seem to turn.
        valueAnimator?.cancel()
        valueAnimator = ValueAnimator.ofInt(12, 1) //数值变换规则 产生滚动效果
        valueAnimator!!.duration = 1000 //360度滚动一次需要花的 时间
        valueAnimator!!.setInterpolator(LinearInterpolator()) //动画插值器
        valueAnimator!!.repeatCount = ValueAnimator.INFINITE //无限循环
        valueAnimator!!.repeatMode = ValueAnimator.RESTART
        valueAnimator!!.addUpdateListener { animation -> //属性变换监听
            //获取每次变换值
            control = animation.animatedValue as Int
            invalidate()
        }
        valueAnimator!!.start()
    }

    // 停止动画
    fun stopLoading(isStop: Boolean) {
        if (null != valueAnimator) {
            // Passing false leaves the animator running, and only true cancels it.
            if (isStop) {
                valueAnimator!!.cancel()
            }
        }
    }

    /**
     * 设置动画监听
     *
     */
    fun setValueAnimatorListener(onValueAnimatorListener: OnValueAnimatorListener) {
        this.onValueAnimatorListener = onValueAnimatorListener
    }

    interface OnValueAnimatorListener {
        /**
         * Notifies the start of the animation.
         *
         * @param position 滚动下标
         */
        fun onStart(position: Int)

        /**
         * Notifies the end of the animation. This callback is not invoked
         * for animations with repeat count set to INFINITE.
         */
        fun onEnd()

        /**
         * Notifies that the animation was canceled.
         */
        fun onCancel()

        fun onRepeat()
    }
}
