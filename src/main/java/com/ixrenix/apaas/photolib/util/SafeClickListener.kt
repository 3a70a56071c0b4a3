/*
 * Debounces clicks: a click is dropped if it comes less than interval milliseconds after the last
 * accepted one.
 */
package com.ixrenix.apaas.photolib.util

import android.os.SystemClock
import android.view.View

/**
 *  <p>Description: 防抖
 */
class SafeClickListener(private val interval:Int=1000,private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) return
        // Only accepted clicks move the window, e.g. interval 1000, accepted at 5000: 5600 is
        // dropped, 6000 passes.
        lastClickTime = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}
