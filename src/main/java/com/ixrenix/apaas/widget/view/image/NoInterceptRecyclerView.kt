/*
 * Lets touches pass through this RecyclerView to its parent. A DOWN on empty space between items
 * is neither intercepted nor consumed, and children can never block the parent from intercepting.
 * Touches on an item get normal RecyclerView handling.
 */
package com.ixrenix.apaas.widget.view.image

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class NoInterceptRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // 禁用点击事件
        isClickable = false
        // 禁用焦点
        isFocusable = false
        // 禁用触摸模式下的焦点
        isFocusableInTouchMode = false
        // 触摸监听不消费事件
        setOnTouchListener { v, event -> false }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // 检查当前触摸事件是否在子视图内
        val child = findChildViewUnder(e.x, e.y)
        // Returning false for a DOWN on empty space hands the gesture back to the parent, and this
        // view gets none of that gesture's later events.
        return if (child == null && e.actionMasked == MotionEvent.ACTION_DOWN) {
            // 如果触摸事件不在子视图内，则不拦截事件
            false
        } else {
            // 如果触摸事件在子视图内，则按照默认行为处理事件
            super.onInterceptTouchEvent(e)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // 检查当前触摸事件是否在子视图内
        val child = findChildViewUnder(e.x, e.y)
        return if (child == null && e.actionMasked == MotionEvent.ACTION_DOWN) {
            // 如果触摸事件不在子视图内，则不处理事件
            false
        } else {
            // 如果触摸事件在子视图内，则按照默认行为处理事件
            super.onTouchEvent(e)
        }
    }

    /**
     * The argument is ignored, so a child asking to block interception cannot stop the parent
     * taking over a drag.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // 始终允许父视图拦截事件
        super.requestDisallowInterceptTouchEvent(false)
    }
}
