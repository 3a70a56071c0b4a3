/*
 * Gives a view a two-second hold-to-copy gesture through a touch listener. The listener posts a
 * delayed copy and cancels it when the finger moves, lifts or the gesture is cancelled. Because
 * the listener consumes every down, up, move and cancel event, a plain tap is replayed by hand as
 * performClick on the view or on a clickable ancestor. Each setup call keeps its own gesture state
 * in local variables that the listener and the posted Runnable share. The copy reads the text from
 * the caller's TextProvider at the moment it fires.
 */
package com.ixrenix.apaas.widget.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Toast
import com.ixrenix.apaas.utils.translate

/**
 * 只读控件长按复制辅助类
 * 保留点击事件（不影响跳转、展开等功能），同时支持长按2秒复制文字。
 */
object ReadOnlyCopyHelper {

    private const val LONG_PRESS_DURATION_MS = 2000L

    /**
     * 为View设置长按复制能力（不影响原有点击事件）
     */
    @JvmStatic
    fun setupLongPressCopy(view: View, textProvider: TextProvider) {
        val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        // Both lambdas capture these locals, so each setup call has one set of flags, and every
        // ACTION_DOWN resets them.
        var longPressTriggered = false
        var hasMoved = false
        var downX = 0f
        var downY = 0f

        val longPressRunnable = Runnable {
            if (!hasMoved) {
                longPressTriggered = true
                doCopy(view, textProvider)
            }
        }

        // This replaces any touch listener the view already had.
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    longPressTriggered = false
                    hasMoved = false
                    downX = event.x
                    downY = event.y
                    // Removing the Runnable first means at most one copy is pending for this view.
                    v.removeCallbacks(longPressRunnable)
                    v.postDelayed(longPressRunnable, LONG_PRESS_DURATION_MS)
                    // Returning true on DOWN takes the whole gesture, so the framework does not click
                    // the view. Taps click the view itself if it is clickable and has listeners, else a
                    // clickable ancestor.
                    true
                }
                MotionEvent.ACTION_UP -> {
                    v.removeCallbacks(longPressRunnable)
                    // A release after the copy has fired, or after movement, clicks nothing.
                    if (!longPressTriggered && !hasMoved) {
                        // 正常点击：手动触发上层可点击的跳转
                        val parentClickable = if (v.isClickable && v.hasOnClickListeners()) v else findClickableAncestor(v)
                        if (parentClickable != null) {
                            parentClickable.performClick()
                        }
                    }
                    // 消费事件，避免原生spannable链接也被触发
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - downX
                    val dy = event.y - downY
                    // Comparing squared distances avoids a square root: with a touch slop of 8, a
                    // move of 6 by 6 gives 72 > 64 and counts as movement.
                    if (dx * dx + dy * dy > touchSlop * touchSlop) {
                        hasMoved = true
                        v.removeCallbacks(longPressRunnable)
                    }
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.removeCallbacks(longPressRunnable)
                    // Marking the gesture as moved keeps any later UP from being treated as a tap.
                    hasMoved = true
                    longPressTriggered = false
                    true
                }
                else -> false
            }
        }
    }

    @JvmStatic
    fun clearLongPressCopy(view: View) {
        // This removes whatever touch listener the view has, not only one set by this helper.
        view.setOnTouchListener(null)
    }

    private fun doCopy(view: View, textProvider: TextProvider) {
        val text = textProvider.getText()
        // Null, empty or whitespace-only text copies nothing and shows no toast.
        if (text.isNullOrBlank()) return
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(view.context, translate("复制成功"), Toast.LENGTH_SHORT).show()
    }

    private fun findClickableAncestor(view: View): View? {
        var current = view.parent
        // Climbs the parents while they are Views and returns null on reaching the top without
        // finding a clickable one.
        while (current is View) {
            if (current.isClickable) {
                return current
            }
            current = current.parent
        }
        return null
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda that returns the current text.
     */
    fun interface TextProvider {
        fun getText(): String?
    }
}
