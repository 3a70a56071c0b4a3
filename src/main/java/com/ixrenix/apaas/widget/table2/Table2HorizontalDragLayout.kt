package com.ixrenix.apaas.widget.table2

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import kotlin.math.abs

internal class Table2HorizontalDragLayout(context: Context) : LinearLayout(context) {

    /**
     * Distance in pixels a finger must travel before a move counts as a drag; it scales with
     * screen density.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var lastX = 0f
    private var inHorizontalDrag = false

    var onHorizontalDrag: ((deltaX: Int) -> Unit)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // DOWN is never intercepted, so children still receive taps; only the start point and
            // state are reset here.
            MotionEvent.ACTION_DOWN -> {
                startX = ev.rawX
                startY = ev.rawY
                lastX = ev.rawX
                inHorizontalDrag = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (inHorizontalDrag) return true
                val dx = abs(ev.rawX - startX)
                val dy = abs(ev.rawY - startY)
                // For example, with a slop of 8, dx=20 and dy=5 starts a horizontal drag, but
                // dx=20 and dy=25 leaves the gesture to children or vertical scrolling.
                if (dx > touchSlop && dx > dy) {
                    inHorizontalDrag = true
                    // Stops ancestors such as a vertical scroller from stealing the rest of this
                    // gesture.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    // Deltas in onTouchEvent are measured from this point, so the slop distance
                    // already travelled is not replayed as a scroll.
                    lastX = ev.rawX
                    return true
                }
                return false
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                inHorizontalDrag = false
                return false
            }
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (inHorizontalDrag) {
                    // The value is positive when the finger moves left. It is truncated to Int, so
                    // from lastX 100 to rawX 97.5 the delta is 2.
                    val deltaX = (lastX - event.rawX).toInt()
                    lastX = event.rawX
                    if (deltaX != 0) onHorizontalDrag?.invoke(deltaX)
                }
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val consumed = inHorizontalDrag
                inHorizontalDrag = false
                // An UP or CANCEL counts as consumed only if it ends a horizontal drag.
                return consumed
            }
            else -> return super.onTouchEvent(event)
        }
    }
}
