/*
 * Lets the user pick a day-granularity date range through two NewDateRangeTextView fields and
 * reports it through Callback. Picks from either field arrive at onNewDateSelected, which passes
 * them to refreshData before the callback receives the two display strings. refreshData rejects an
 * end before the begin, formats both values, and hands the same begin and end values to both
 * fields. The icon beside the fields has two modes held in showClearBtn, open the begin picker or
 * clear the range: refreshData switches it to clear mode, and the clear click or clearDateOutside
 * switches it back.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView

class DateRangeView : LinearLayout, NewDateRangeTextView.OnNewDateSelectedListener {

    /**
     * 开始日期选择框
     */
    private val beginTv: NewDateRangeTextView

    /**
     * 结束日期选择框
     */
    private val endTv: NewDateRangeTextView

    /**
     * Click target for the icon. The click handler is set on this container, while clearBtn only
     * displays the bitmap.
     */
    private val deleteImageViewContainer: ViewGroup

    private val clearBtn: ImageView

    /**
     * True means the icon is in clear mode. It starts false, so the first click opens the begin
     * picker.
     */
    private var showClearBtn: Boolean = false

    /**
     * beginTime and endTime are assigned together in refreshData and nulled together in clearDate,
     * so getSelectionRaw returns either 0 or 2 values.
     */
    private var beginTime: DateValue? = null

    private var endTime: DateValue? = null

    var callback: Callback? = null

    /**
     * Passed both to setFormatByUnit, which fixes the display text, and to DateUnit for the icon
     * bitmap.
     */
    private val unit = "day"


    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.nu_layout_data_range, this, true)
        beginTv = findViewById(R.id.daterange_begin)
        endTv = findViewById(R.id.daterange_end)
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container)
        clearBtn = findViewById(R.id.new_daterange_del)
        // The "begin" and "end" tags tell each field its role. Both fields share this view as
        // their listener.
        beginTv.setBeginOrEnd("begin")
        beginTv.setOnNewDateSelectedListener(this)
        endTv.setBeginOrEnd("end")
        endTv.setOnNewDateSelectedListener(this)

        updateClearBtnIcon(showClearBtn)

        // When a selection is shown, the click clears both fields. Otherwise it opens the begin
        // picker. The flag flips back after a clear; a picked range switches the icon to clear mode.
        deleteImageViewContainer.setOnClickListener {
            if (showClearBtn) {
                //清除已选内容，并允许再次打开弹窗进行筛选
                clearDate()
                // At this point both fields are empty, so the callback receives two empty strings.
                callback?.onDateSelected(getBeginDate(),getEndDate())
            } else {
                //未选中内容，尝试打开弹窗
                beginTv.showDialog()
                return@setOnClickListener
            }
            showClearBtn = !showClearBtn
            updateClearBtnIcon(showClearBtn)
        }

    }

    private fun getBeginDate(): String {
        return beginTv.text.toString()
    }

    private fun getEndDate(): String {
        return endTv.text.toString()
    }

    fun setMaxDiff(maxDiff: String) {
        beginTv.setMaxDiff(maxDiff)
        endTv.setMaxDiff(maxDiff)
    }

    /**
     * Reset for callers outside this view: it clears the range and restores the picker icon, but
     * unlike the icon click it does not notify callback.
     */
    fun clearDateOutside() {
        clearDate()
        showClearBtn = false
        updateClearBtnIcon(showClearBtn)
    }

    private fun clearDate() {
        beginTv.text = ""
        endTv.text = ""
        beginTime = null
        endTime = null
    }

    /**
     * Clear mode requests the "del" variant for the unit; the other mode requests the plain unit
     * bitmap. Both use the theme's clickable-icon color.
     */
    private fun updateClearBtnIcon(showClearBtn: Boolean) {
        if (showClearBtn) {
            val bitmap = DateUnit.getBitmapByUnit(
                context,
                "del",
                unit,
                ThemeColor.xpeClickableIconColor()
            )
            clearBtn.setImageBitmap(bitmap)
        } else {
            val bitmap = DateUnit.getBitmapByUnit(
                context,
                unit,
                ThemeColor.xpeClickableIconColor()
            )
            clearBtn.setImageBitmap(bitmap)
        }
    }

    /**
     * beginOrEnd is ignored, because each pick is expected to carry the whole range.
     */
    override fun onNewDateSelected(beginOrEnd: String, dateValues: MutableList<DateValue>) {
        refreshData(dateValues)
        callback?.onDateSelected(getBeginDate(),getEndDate())
    }

    /**
     * The icon switches to clear mode before the size check, so a list without exactly two values
     * still shows the clear icon but changes nothing else.
     */
    fun refreshData(dateValues: MutableList<DateValue>) {
        showClearBtn = true
        updateClearBtnIcon(true)
        if (dateValues.size != 2) {
            return
        }
        beginTime = dateValues[0]
        endTime = dateValues[1]
        // The equality check lets a range whose begin and end are the same date pass.
        if (endTime!!.before(beginTime) && !endTime!!.equalsDateValue(beginTime)) {
            //如果结束时间小于开始时间，那么直接提示错误，并重置选择
            TipDialog.showInfo(context as Activity, "结束时间不能小于开始时间")
            clearDate()
            return
        }
        beginTime!!.setFormatByUnit(unit)
        endTime!!.setFormatByUnit(unit)
        // Both fields receive the full range, so either picker opens knowing both bounds.
        beginTv.text = (beginTime!!.textValue)
        beginTv.setBeginDateValue(beginTime)
        beginTv.setEndDateValue(endTime)

        endTv.text = (endTime!!.textValue)
        endTv.setBeginDateValue(beginTime)
        endTv.setEndDateValue(endTime)
    }

    fun getSelectionText(): Pair<String, String>? {
        // Returns null only when both fields are blank. If just one is filled, the pair holds an
        // empty string for the other.
        if (getBeginDate().isBlank() && getEndDate().isBlank()){
            //未选择
            return null
        } else {
            return Pair(getBeginDate(),getEndDate())
        }
    }

    fun getSelectionRaw(): List<DateValue> {
        val result = mutableListOf<DateValue>()
        beginTime?.let {
            result.add(it)
        }
        endTime?.let {
            result.add(it)
        }
        return result
    }

    interface Callback{

        fun onDateSelected(beginDate: String, endDate: String)
    }
}
