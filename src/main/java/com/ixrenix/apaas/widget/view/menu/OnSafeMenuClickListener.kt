/*
 * Runs a click callback, then blocks further clicks on the same view for a debounce period before
 * re-enabling it. The period comes from the first entry's debounceInterval and is parsed once at
 * construction, with 1000 as the default. Exceptions from the callback are printed, and the lock
 * still applies.
 */
package com.ixrenix.apaas.widget.view.menu

import android.os.CountDownTimer
import android.view.View

import com.ixrenix.apaas.utils.SafeParser

abstract class OnSafeMenuClickListener(private val menuItemValue: List<MenuItemValue>) :
    View.OnClickListener {
    private var timer: CountDownTimer? = null
    private var time: Long = 1000

    init {
        if (menuItemValue.isNotEmpty()) {
            time = SafeParser.safeToLong(menuItemValue[0].debounceInterval, 1000)
        }
    }

    /**
     * 在这里实现点击后的操作，和OnClick完全一致
     */
    abstract fun onSafeClick(v: View)
    override fun onClick(v: View) {
        try {
            onSafeClick(v)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        v.isClickable = false
        if (timer != null) {
            timer?.cancel()
        }
        // Interval and duration are both the full period, so only onFinish acts; any earlier timer
        // is cancelled first.
        timer = object : CountDownTimer(time, time) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                v.isClickable = true
            }
        }
        timer?.start()
    }

}
