/*
 * Forwards a click to onSafeClick only when more than 1000 ms of elapsed realtime have passed
 * since the last forwarded click. Clicks inside that window are dropped.
 */
package com.ixrenix.apaas.widget.view

import android.os.SystemClock
import android.view.View

import com.ixrenix.apaas.widget.OnSafeClickListener

public abstract class SafeClickListener : OnSafeClickListener() {

    private var lastClickTime: Long = 0

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 1000
    }

    override fun onClick(v: View) {

        if (SystemClock.elapsedRealtime() - lastClickTime > MIN_CLICK_DELAY_TIME) {
            onSafeClick(v)
            // Stamped after the handler runs, so the handler's run time also counts toward the
            // delay.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }

}
