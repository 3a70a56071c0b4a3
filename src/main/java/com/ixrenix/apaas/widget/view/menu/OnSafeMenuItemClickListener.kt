/*
 * Handles popup menu taps with a debounce per entry. The tapped item is matched to a MenuItemValue
 * by title, and that entry's debounceInterval sets the lock period. The callback then runs, and
 * the item stays disabled until the timer ends.
 */
package com.ixrenix.apaas.widget.view.menu

import android.os.CountDownTimer
import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

import com.ixrenix.apaas.utils.SafeParser

abstract class OnSafeMenuItemClickListener(private val menuItemValue: List<MenuItemValue>) :
    PopupMenu.OnMenuItemClickListener {
    private var timer: CountDownTimer? = null
    private var time: Long = 1000

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // With an empty list, a tap is ignored and the callback never runs.
        if (menuItemValue.isEmpty()) return false

        for (i in menuItemValue.indices) {
            // Matching is by title, so duplicate titles all resolve to the first such entry, and a
            // title with no match does nothing.
            if (menuItemValue[i].title == item.title) {
                time = SafeParser.safeToLong(menuItemValue[i].debounceInterval, 1000)
                try {
                    onSafeClick(item)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                item.isEnabled = false
                if (timer != null) {
                    timer?.cancel()
                }
                // Interval and duration both equal the period, so onFinish re-enables the item
                // once it has elapsed; for example, "300" locks it for 300 ms.
                timer = object : CountDownTimer(time, time) {
                    override fun onTick(millisUntilFinished: Long) {}
                    override fun onFinish() {
                        item.isEnabled = true
                    }
                }
                timer?.start()
                break // 找到匹配项后跳出循环
            }
        }
        // Returns false on every path, including after the tap has been handled.
        return false
    }

    abstract fun onSafeClick(v: MenuItem)
}
