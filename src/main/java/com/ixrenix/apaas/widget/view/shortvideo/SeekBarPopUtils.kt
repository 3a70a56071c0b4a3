/*
 * Shows a small popup over a SeekBar with elapsed and total time. One popup at a time lives in the
 * object's fields, so calls go showPop, then move as progress changes, then dismiss. move does
 * nothing until showPop has filled the views, and dismiss drops the references.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.table.util.DensityUtil

/**
 * 滚动条进度工具类
 */
object SeekBarPopUtils {

    /**
     * Shared state for the single popup; each showPop call replaces these references.
     */
    private var popWin: PopupWindow? = null
    private var tvPopTxt: TextView? = null
    private var tvPopDuation: TextView? = null
    private var clPopPar: ConstraintLayout? = null
    private var pop_content: LinearLayout? = null


    fun showPop(
        context: Context,
        seekBar: SeekBar,
    ) {
        popWin = PopupWindow()
        val view = LayoutInflater.from(ApplicationContext.context)
            .inflate(R.layout.item_popup_win, null, false)

        clPopPar = view.findViewById(R.id.cl_pop_par)
        tvPopTxt = view.findViewById(R.id.tv_progress)
        tvPopDuation = view.findViewById(R.id.tv_duration)
        pop_content = view.findViewById(R.id.pop_content)

        popWin?.contentView = view
        popWin?.height = DensityUtil.dip2px(context, 30f)
        popWin?.width = DensityUtil.dip2px(context, 100f)
        // The x offset centers the popup on the bar: a 600 px bar and a 300 px popup give 150. The
        // negative y offset shifts the popup up by its own height from the drop-down position
        // under the bar.
        popWin?.showAsDropDown(
            seekBar,
            (seekBar.width - popWin!!.width) / 2,
            -popWin!!.height
        )

    }

    /**
     * 移动 seekBar 同时更新 popup
     * @param progress 当前seekBar的progress, 取值为0-100
     * @param duration 媒体源的总时长 milliseconds
     */
    fun move(progress: Int, duration: Int) {
        clPopPar ?: return
        // Elapsed seconds: progress 50 and duration 90000 ms give 50*90000/100/1000 = 45, shown as
        // 00:45.
        tvPopTxt?.let { textView ->
            textView.text = formatTime(progress * duration / 100 / 1000)
        }
        tvPopDuation?.let { textView ->
            textView.text = formatTime(duration / 1000)
        }
    }


    /**
     * 让弹出窗消失
     */
    fun dismiss() {
        popWin?.let {
            it.dismiss()
        }
        popWin = null
        clPopPar = null
        tvPopTxt = null
        pop_content = null
    }

    /**
     * Treats its argument as whole seconds, so 125 gives 02:05. Anything past an hour wraps,
     * because minutes are taken % 60.
     */
    fun formatTime(milliseconds: Int): String {
        return String.format(
            "%02d:%02d",
            milliseconds / 60 % 60,
            milliseconds % 60
        )
    }

}
