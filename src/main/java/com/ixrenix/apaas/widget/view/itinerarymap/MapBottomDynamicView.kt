/*
 * A container that takes over horizontal drags from its children and reports the swipe direction.
 * onInterceptTouchEvent compares each move with the previous event and claims the gesture once
 * horizontal motion is larger than vertical. From then on onTouchEvent measures the raw X distance
 * from the stored down position. On release it calls the listener once, but only if the distance
 * passed the paging touch slop. isSlide, isLeft and downX carry this state from one event to the
 * next.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import kotlin.math.abs

class MapBottomDynamicView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FormDynamicView(context, attrs) {
    private var isSlide = false
    private var isLeft = false
    private var mLastXIntercept = 0
    private var downX = 0
    private var mLastYIntercept = 0

    private var mTouchSlop = 0

    private var onSlideListener: OnSlideListener? = null

    init {
        // The paging slop is used, which is larger than the ordinary touch slop, so small
        // horizontal jitters do not count as a swipe.
        mTouchSlop = ViewConfiguration.get(context).scaledPagingTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        var intercept = false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // DOWN is never intercepted, so children still get taps; its position is still
                // stored below as the base for the first MOVE.
                intercept = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = x - mLastXIntercept
                val deltaY = y - mLastYIntercept
                // The deltas are taken since the previous event. For example dx 10 and dy 3
                // intercepts, while dx 3 and dy 10 leaves the event to the child.
                intercept = abs(deltaX.toDouble()) > abs(deltaY.toDouble())
            }
            MotionEvent.ACTION_UP -> {
                intercept = false
            }
            else -> {}
        }
        mLastXIntercept = x
        mLastYIntercept = y
        return intercept
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录down事件
                downX = event.rawX.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // 横向移动距离
                val moveX = event.rawX.toInt() - downX
                // 判断是否是滑动
                if (abs(moveX.toDouble()) > mTouchSlop) {
                    isSlide = true
                    // 判断是左划还是有划
                    isLeft = moveX >= 0
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isSlide) {
                    // The flag is cleared before the callback, so each gesture reports at most
                    // once.
                    isSlide = false
                    onSlideListener?.onSlide(isLeft)
                }
            }
            else -> {}
        }
        // Returning true for every event keeps the rest of the gesture, up to UP, coming to this
        // view.
        return true
    }

    fun setOnSlideListener(onSlideListener: OnSlideListener?) {
        this.onSlideListener = onSlideListener
    }

    interface OnSlideListener {
        fun onSlide(isLeftSlide: Boolean)
    }
}
