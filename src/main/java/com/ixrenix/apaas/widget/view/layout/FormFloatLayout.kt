/*
 * A layout that floats over its parent and can be dragged by finger, moving itself only through
 * translationX and translationY. onLayout recomputes the drag limits from the parent and own sizes
 * and places the view at the bottom-right limit on first layout; onInterceptTouchEvent takes a
 * gesture away from child controls once movement passes the drag threshold; onTouchEvent moves the
 * view inside the limits and on release snap animates it to the nearer side edge. dragged and
 * animating are shared by these paths and exposed through FloatOverlay.
 */
package com.ixrenix.apaas.widget.view.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.ixrenix.apaas.engine.bizuiengine.page.FloatOverlay
import com.ixrenix.apaas.utils.DisplayUtil

/**
 * 可拖动的悬浮子控件容器，实现 FloatOverlay 接口。
 * 拖动 / 吸边 / 落点夹取的核心数学由 FloatDragHelper 计算；本类只管 View 机制。
 */
internal class FormFloatLayout(context: Context) : FormLayout(context), FloatOverlay {

    /**
     * True from the moment movement passes the threshold until the finger lifts or the gesture is
     * cancelled; it also stops onLayout from re-clamping mid-drag.
     */
    internal var dragged = false
    internal var animating = false

    override val isDragged: Boolean
        get() = dragged
    override val isAnimating: Boolean
        get() = animating

    private var animator: ObjectAnimator? = null

    private val edgeMargin = DisplayUtil.dp2px(16f).toFloat()
    private var bottomInset: Float = 0f

    // DOWN 起点。parent 跟踪：(lastWrapperW, lastWrapperH, lastFloatW, lastFloatH) 用于 onLayout 比对
    private var startRawX = 0f
    private var startRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var lastWrapperW = 0f
    private var lastWrapperH = 0f
    private var lastFloatW = 0f
    private var lastFloatH = 0f
    private var positioned = false
    private var limits = FloatDragHelper.DragLimits(0f, 0f, 0f, 0f)

    override fun onDrawForeground(canvas: Canvas) {
        // 不绘制前景
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val wrapper = parent as? View ?: return
        val floatW = width.toFloat()
        val floatH = height.toFloat()
        // Limits from a zero size would be meaningless, so a layout before measuring leaves the
        // position and recorded sizes untouched.
        if (floatW <= 0f || floatH <= 0f) return

        val wrapperW = wrapper.width.toFloat()
        val wrapperH = wrapper.height.toFloat()

        // 每次 layout 都刷新限位（用 edgeMargin 做每轴 max 兜底保证合法范围）
        limits = FloatDragHelper.computeLimits(wrapperW, wrapperH, floatW, floatH, edgeMargin, bottomInset)

        if (!positioned) {
            translationX = limits.maxX
            translationY = limits.maxY
            positioned = true
        } else if (!dragged && !animating) {
            // Only a size change re-clamps the current position, so a layout pass with unchanged
            // sizes leaves a dropped position as it is.
            val maxWrapperChanged = wrapperW != lastWrapperW || wrapperH != lastWrapperH
            val floatSizeChanged = floatW != lastFloatW || floatH != lastFloatH
            if (maxWrapperChanged || floatSizeChanged) {
                val pos = FloatDragHelper.clamp(translationX, translationY, limits)
                translationX = pos.x
                translationY = pos.y
            }
        }
        lastWrapperW = wrapperW
        lastWrapperH = wrapperH
        lastFloatW = floatW
        lastFloatH = floatH
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                animating = false
                // Raw screen coordinates are used because translating this view while moving would
                // skew view-local coordinates.
                startRawX = ev.rawX
                startRawY = ev.rawY
                startX = translationX
                startY = translationY
                dragged = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - startRawX
                val dy = ev.rawY - startRawY
                // Returning true makes the child receive ACTION_CANCEL and sends the rest of the
                // gesture to onTouchEvent, which keeps using the start values recorded on down.
                if (FloatDragHelper.isDrag(dx, dy)) {
                    dragged = true
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Reached when no child takes the down event; returning true keeps the later events of
            // the gesture coming here.
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                animating = false
                startRawX = ev.rawX
                startRawY = ev.rawY
                startX = translationX
                startY = translationY
                dragged = false
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - startRawX
                val dy = ev.rawY - startRawY
                if (FloatDragHelper.isDrag(dx, dy)) {
                    dragged = true
                    // Position is start translation plus total delta rather than summed steps, so
                    // after pushing past an edge the view follows again as soon as the finger
                    // comes back.
                    val pos = FloatDragHelper.clamp(startX + dx, startY + dy, limits)
                    translationX = pos.x
                    translationY = pos.y
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // A release without a drag does not snap and returns false.
                if (!dragged) return false
                dragged = false
                snap()
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                dragged = false
                animator?.cancel()
                animating = false
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun snap() {
        // Only translationX is animated, over 200ms; animating blocks onLayout re-clamping until
        // the animator ends, and since a cancelled animator also ends, a new touch down stops it
        // either way.
        val target = FloatDragHelper.snapTarget(translationX, translationY, width.toFloat(), height.toFloat(), limits)
        val a = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat("translationX", target.x),
        )
        animator = a.apply {
            duration = 200
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            })
            animating = true
            start()
        }
    }
}
