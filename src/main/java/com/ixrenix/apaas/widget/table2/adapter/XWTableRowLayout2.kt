/*
 * A horizontal row container that calls onRowTouchEvent when a touch gesture begins.
 */
package com.ixrenix.apaas.widget.table2.adapter

import android.content.Context
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * XWTableRowLayout2
 *
 * 行容器。ACTION_DOWN 时回调 onRowTouchEvent。
 */
class XWTableRowLayout2(context: Context) : LinearLayout(context) {
    var onRowTouchEvent: (() -> Unit)? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The callback runs before normal dispatch and never consumes the event.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            onRowTouchEvent?.invoke()
        }
        return super.dispatchTouchEvent(ev)
    }
}
