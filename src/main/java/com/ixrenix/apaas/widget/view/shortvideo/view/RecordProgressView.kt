/*
 * A round record button: it draws a white outer ring, an orange progress arc while recording, and
 * a red centre that shrinks from a circle to a rounded square and grows back when recording stops.
 * A click goes through onClick, which locks the view for one second, and then to onSafeClick,
 * which switches the state. Starting to record launches a CountDownTimer over maxDuration; each
 * tick turns the elapsed share into degrees in progress and redraws. Listener callbacks are posted
 * as messages to the Handler, geometry is computed once in onLayout, and onDraw animates the
 * centre radius through changeCircleR.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import com.ixrenix.apaas.utils.DisplayUtil
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * description：自定义录制控件
 */
class RecordProgressView : View, View.OnClickListener {
    // ------------------------------------------------------------------------
    // 静态常量
    // ------------------------------------------------------------------------
    companion object {
        // 录制中 100，暂停 101，完成 102
        private const val RECORD_MSG = 100
        private const val PAUSE_MSG = 101
        private const val FINISH_MSG = 102

        // 半径每次变化的步长
        private const val changeRatio = 5.0f
        private const val minPAngle = 0.0f

        // 最长时间
        private const val MAX_TIME = 16000L
    }

    // ------------------------------------------------------------------------
    // 成员变量
    // ------------------------------------------------------------------------
    // 外圆颜色
    private val circleOutsideColor = Color.WHITE

    // 中圈颜色
    private val circleMiddleColor = Color.BLACK

    // 内圈颜色
    private val circleInsideColor = Color.RED

    // 进度条颜色
    private val circleProgressColor = Color.parseColor("#FFA500")

    // 进度条宽度
    private var progressW: Float = 0f

    /**
     * Stroke width in raw pixels, not converted from dp, for the thin black ring that is drawn
     * only when not recording.
     */
    private var circleMiddleW = 3f

    // 录制按钮正方形的边长
    private var recordBtnRectW: Float = 0f

    // 画笔
    private lateinit var paint: Paint

    // 外部圆
    private var circleProgressR: Float = 0f

    /**
     * Animated radius of the red centre; it starts at 0, so the first frames grow the disk up to
     * circleInsideR in steps of changeRatio.
     */
    private var curCircleInsideR = 0f

    /**
     * Target radius of the centre when not recording; it is set in onLayout.
     */
    private var circleInsideR = 0f

    // 录制按钮为正方形时的圆角半径
    private var recordBtnR: Float = 0f

    // 最小圆
    private var minCircleR: Float = 0f

    // 当前录制进度的百分比
    internal var curPercent: Float = 0.toFloat()

    /**
     * Square bounds of the recording-state button, centred in the view, with sides of half the
     * view width.
     */
    private lateinit var recordBtnRectF: RectF

    /**
     * Inset by half the stroke width so the arc's stroke stays inside the view.
     */
    private lateinit var progressRectF: RectF

    /**
     * Sweep in degrees from 0 to 360, drawn clockwise from the 3 o'clock position.
     */
    private var progress: Float = 0.toFloat()

    /**
     * Both gradients use red at both ends, so the fill looks solid red.
     */
    private var linearGradientCircle: LinearGradient? = null

    private var linearGradientRect: LinearGradient? = null

    /**
     * 当前的录制状态
     */
    private var state = State.READY

    // 需要录制的最小时长
    private var minProgress = 90f

    /**
     * Milliseconds; setMaxDuration replaces it.
     */
    private var maxDuration: Long = MAX_TIME

    /**
     * Re-enables clicks one second after each click.
     */
    private var timer: CountDownTimer? = null

    /**
     * Drives the progress arc during recording; it is cancelled on pause, finish or release.
     */
    private var countDownTimer: CountDownTimer? = null

    private var onRecordStateListener: OnRecordStateListener? = null

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * view, and callbacks run after the current call returns.
     */
    internal lateinit var handle: Handler

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        paint = Paint()
        paint.isAntiAlias = true
        recordBtnR = DisplayUtil.dp2px(5f).toFloat()
        setOnClickListener(this)

        handle = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    RECORD_MSG -> if (onRecordStateListener != null) {
                        onRecordStateListener?.onRecording()
                    }
                    PAUSE_MSG -> if (onRecordStateListener != null) {
                        onRecordStateListener?.onPause()
                    }
                    FINISH_MSG -> if (onRecordStateListener != null) {
                        onRecordStateListener?.onFinish()
                    }
                }
            }
        }
    }

    /**
     * Geometry is computed only while circleProgressR is still 0, so only on the first layout;
     * later size changes reuse it. Only width is read. Example, width 200: progressW 16,
     * circleProgressR 92, recordBtnRectW 100, minCircleR 50, recordBtnRectF 50..150, progressRectF
     * 8..192.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (circleProgressR == 0f) {

            // 控件的宽度
            val viewSize = width
            // 进度条的宽度为控件宽度的 8%
            progressW = viewSize * 0.08f
            // 外部的圆半径
            circleProgressR = (viewSize.toFloat() - progressW) / 2.0f
            // 内部圆的半径
            circleInsideR = (viewSize.toFloat() - 0.8f) / 2f
            // 录制按钮所在的正方形长度为控件宽度的 50%
            recordBtnRectW = viewSize * 0.5f
            // 录制按钮正方形的一半半径，需要做动画
            minCircleR = recordBtnRectW / 2
            // 方形录制按钮
            val rectXY = (viewSize / 2).toFloat()
            recordBtnRectF = RectF(
                rectXY - recordBtnRectW / 2, rectXY - recordBtnRectW / 2,
                rectXY + recordBtnRectW / 2, rectXY + recordBtnRectW / 2
            )
            // 进度条
            progressRectF = RectF(
                progressW / 2, progressW / 2,
                viewSize - progressW / 2, viewSize - progressW / 2
            )
            val widthF = viewSize.toFloat()
            // 当前内圆半径除以根号 2
            val curRh = sqrt(curCircleInsideR.toDouble().pow(2.0) / 2).toFloat()
            linearGradientCircle = LinearGradient(
                curCircleInsideR - curRh, curCircleInsideR - curRh, widthF - curRh,
                widthF - curRh, Color.RED, Color.RED, Shader.TileMode.MIRROR
            )
            linearGradientRect = LinearGradient(
                recordBtnRectF.left, recordBtnRectF.top, recordBtnRectF.right,
                recordBtnRectF.bottom, Color.RED, Color.RED, Shader.TileMode.MIRROR
            )
        }
    }

    /**
     * Draw order matters: first the outer ring, then the middle ring or the progress arc, and last
     * the centre, which paints over what is beneath it.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 画外部圆
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.color = circleOutsideColor
        paint.strokeWidth = progressW
        canvas.drawCircle(width / 2f, height / 2f, circleProgressR, paint)
        // The thin black ring sits on the inner edge of the outer ring.
        if (state != RecordProgressView.State.RECORDING) {
            paint.shader = null
            paint.style = Paint.Style.STROKE
            paint.color = circleMiddleColor
            paint.strokeWidth = circleMiddleW
            canvas.drawCircle(width / 2f, height / 2f, circleProgressR - progressW / 2, paint)
        }
        // 画进度
        if (state == RecordProgressView.State.RECORDING) {
            paint.color = circleProgressColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = progressW
            canvas.drawArc(this.progressRectF, 0f, progress, false, paint)
        }
        // 画内圈
        paint.color = circleInsideColor
        paint.style = Paint.Style.FILL
        // In non-recording states, a filled disk that reaches the inner edge of the ring is drawn
        // first, under the animated circle.
        if (state == RecordProgressView.State.READY || state == RecordProgressView.State.PAUSE || state == RecordProgressView.State.FINISH) {
            paint.shader = null
            paint.strokeWidth = 1f
            canvas.drawCircle(width / 2f, height / 2f, circleProgressR - progressW / 2f, paint)
        } else if (state == RecordProgressView.State.RECORDING) {
            paint.shader = linearGradientCircle
        }

        // While recording, the centre circle shrinks by 5 px per frame until it reaches
        // minCircleR, and then a rounded square is drawn instead; in other states it grows back
        // toward circleInsideR. Example: from 90 to 50 takes 8 frames.
        when (state) {
            RecordProgressView.State.RECORDING -> {
                if (curCircleInsideR > minCircleR) {
                    canvas.drawCircle(width / 2.toFloat(), height / 2.toFloat(), curCircleInsideR, paint)
                    changeCircleR(false)
                } else {
                    paint.shader = linearGradientRect
                    canvas.drawRoundRect(recordBtnRectF, recordBtnR, recordBtnR, paint)
                }
            }
            else -> {
                canvas.drawCircle(width / 2f, height / 2f, curCircleInsideR, paint)
                if (curCircleInsideR < circleInsideR) changeCircleR(true)
            }
        }
    }

    /**
     * 通过直线方程改变圆的半径
     */
    private fun changeCircleR(is2Big: Boolean) {
        // Both directions clamp at their limit, so the radius never overshoots and the animation
        // stops.
        if (is2Big) {
            curCircleInsideR += changeRatio
            if (curCircleInsideR >= circleInsideR) curCircleInsideR = circleInsideR
        } else {
            // y = ax + b
            curCircleInsideR -= changeRatio
            if (curCircleInsideR <= minCircleR) curCircleInsideR = minCircleR
        }
        // Schedules the next onDraw, which calls here again until the limit is reached.
        invalidate()
    }

    /**
     * 重置按钮
     */
    fun resetRecordBtnState() {
        // Clears the arc and returns to READY; onDraw then grows the centre back. Timers are left
        // as they are.
        state = RecordProgressView.State.READY
        progress = 0f
        invalidate()
    }

    /**
     * 设置按钮状态
     */
    fun setRecordBtnState(state: State) {
        // Changes only the drawn state; it does not touch the timers or notify the listener.
        this.state = state
        invalidate()
    }

    /**
     * 设置进度
     *
     * @param progress 进度
     */
    fun setProgress(progress: Float) {
        // Takes a fraction from 0 to 1, for example 0.5 → 180°. At 1 or more it clamps to 360,
        // sets FINISH and calls onFinish directly rather than through the Handler.
        this.progress = progress * 360
        if (this.progress >= 360) {
            this.progress = 360f
            state = RecordProgressView.State.FINISH
            if (onRecordStateListener != null) onRecordStateListener?.onFinish()
        }
        invalidate()
    }

    /**
     * 设置最短时间
     *
     * @param minProgress 最短时间
     */
    fun setMinProgress(minProgress: Float) {
        // Fraction to degrees, compared with progress in onSafeClick; for example 0.25 → 90, which
        // is also the default.
        this.minProgress = minProgress * 360
    }

    /**
     * 设置最长时间
     *
     * @param maxDuration 最长时间
     */
    fun setMaxDuration(maxDuration: Int) {
        // Seconds plus one, in milliseconds: 15 → 16000, the same as MAX_TIME.
        this.maxDuration = (maxDuration + 1).toLong() * 1000
    }

    /**
     * 当前播放的进度
     */
    val currentProgress: Float
        get() = progress

    /**
     * 百分比转角度
     *
     * @param percent 进度的百分比
     */
    internal fun percentToAngle(percent: Float) {
        // Percent from 0 to 100 into degrees: 25 → 90°.
        progress = percent / 100 * 360
        invalidate()
    }

    /**
     * 计时器
     *
     * @param totalTime 计时总时间
     */
    private fun countDown(totalTime: Long) {
        // The tick interval is one hundredth of the total, so 16000 ms ticks every 160 ms. On a
        // tick with 12000 ms left: (16000−12000)/16000·100 = 25% → 90°.
        countDownTimer = object : CountDownTimer(totalTime, (totalTime / 100.toFloat()).toLong()) {
            override fun onTick(leftTime: Long) {
                curPercent = (totalTime - leftTime).toFloat() / totalTime * 100
                percentToAngle(curPercent)
            }

            // Clears the arc and posts FINISH_MSG, but it leaves state unchanged.
            override fun onFinish() {
                curPercent = 0f
                percentToAngle(curPercent)
                handle.sendEmptyMessage(FINISH_MSG)
            }
        }
        countDownTimer!!.start()
    }

    /**
     * 防多次点击
     *
     * @param v 当前点击的控件
     */
    override fun onClick(v: View) {
        // Exceptions from onSafeClick are printed and swallowed, so the click lock below is still
        // applied.
        try {
            onSafeClick(v)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Debounce: the view stays unclickable for 1 s, and any earlier lock timer is cancelled so
        // that only the newest one re-enables it.
        v.isClickable = false
        if (timer != null) timer?.cancel()
        timer = object : CountDownTimer(1000, 1000) {
            override fun onTick(l: Long) {}

            override fun onFinish() {
                v.isClickable = true
            }
        }
        timer?.start()
    }

    /**
     * 处于安全状态时的控制
     *
     * @param v 当前点击的控件
     */
    private fun onSafeClick(v: View) {
        // While recording, a click pauses if the arc is below minProgress and finishes otherwise.
        // From READY or PAUSE, it starts a new full-length countdown whose ticks measure time from
        // that moment, so the arc restarts near zero. A click in FINISH does nothing.
        when (state) {
            RecordProgressView.State.RECORDING -> if (progress < minProgress) {
                state = RecordProgressView.State.PAUSE
                countDownTimer?.cancel()
                handle.sendEmptyMessage(PAUSE_MSG)
            } else {
                state = RecordProgressView.State.FINISH
                countDownTimer?.cancel()
                handle.sendEmptyMessage(FINISH_MSG)
            }
            RecordProgressView.State.READY, RecordProgressView.State.PAUSE -> {
                state = RecordProgressView.State.RECORDING
                countDownTimer?.cancel()
                countDown(maxDuration)
                handle.sendEmptyMessage(RECORD_MSG)
            }
            else -> {}
        }
        invalidate()
    }

    /**
     * Cancels both timers so that no further ticks redraw the arc and no pending timer re-enables
     * clicks.
     */
    fun release() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * Only one listener is kept; a new one replaces the previous one.
     */
    fun setRecordStateListener(onRecordStateListener: OnRecordStateListener) {
        this.onRecordStateListener = onRecordStateListener
    }

    /**
     * 录制的 4 种状态
     */
    enum class State {
        READY,
        RECORDING,
        PAUSE,
        FINISH
    }

    /**
     * 录制的监听
     */
    interface OnRecordStateListener {
        /**
         * onFinish can arrive through the Handler after a timer ends or a click, or synchronously
         * from setProgress.
         */
        fun onRecording()
        fun onPause()
        fun onFinish()
    }
}
