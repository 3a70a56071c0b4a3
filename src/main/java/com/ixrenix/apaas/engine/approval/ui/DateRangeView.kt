/*
 * A compound view that lets the user pick a begin and end date. Both NewDateRangeTextView fields
 * report picks to onNewDateSelected. Once a pair arrives, the view checks the order, formats both
 * dates to the day unit, writes the texts and the full range into both fields, and then notifies
 * Callback with the two texts. A calendar button and a clear button share one slot, and
 * showClearBtn decides which one is visible. Clearing empties texts and stored dates and reports
 * the cleared texts. Both constructors perform identical setup.
 */
package com.ixrenix.apaas.engine.approval.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.engine.approval.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView

class DateRangeView: LinearLayout, NewDateRangeTextView.OnNewDateSelectedListener {
    /**
     * Passed to setFormatByUnit for both dates before their text is read.
     */
    private val unit: String = "day"
    interface Callback {
        fun onDateSelected(beginDate: String, endDate: String)
    }
    /**
     * When null, selections and clearing update the view but nobody is notified.
     */
    private var callback : Callback? = null
    private val beginTv: NewDateRangeTextView
    private val endTv: NewDateRangeTextView
    /**
     * Read from the displayed text, so after clearDate it returns whatever was written there, not
     * the stored DateValue.
     */
    private val beginDate: String
        get() {
            return beginTv.text.toString()
        }
    private val endDate: String
        get() {
            return endTv.text.toString()
        }
    private var beginTime: DateValue? = null
    private var endTime: DateValue? = null
    private val deleteImageViewContainer: ViewGroup
    private val calendarImageViewContainer: ViewGroup
    /**
     * true means the clear container is visible and the calendar container is hidden.
     */
    private var showClearBtn = false

    /**
     * Constructor for creating the view in code; it matches the XML constructor below.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_data_range, this, true)

        beginTv = findViewById(R.id.daterange_begin);
        endTv = findViewById(R.id.daterange_end);
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container)
        calendarImageViewContainer = findViewById(R.id.new_daterange_enable_container)
        beginTv.setBeginOrEnd("begin")
        beginTv.setOnNewDateSelectedListener(this)
        endTv.setBeginOrEnd("end")
        endTv.setOnNewDateSelectedListener(this)
        // Starts with the calendar button visible and the clear button hidden.
        setImageViewVibility(showClearBtn)

        calendarImageViewContainer.setOnClickListener { //启动弹窗
            // Only the begin field's dialog is opened; the end date also arrives through
            // onNewDateSelected.
            beginTv.showDialog()
        }
        deleteImageViewContainer.setOnClickListener { //清空输入
            clearDate()
            if (callback != null) {
                callback!!.onDateSelected(beginDate, endDate)
            }
            // The clear container is only visible while the flag is true, so this flips it to
            // false and brings the calendar back.
            showClearBtn = !showClearBtn
            setImageViewVibility(showClearBtn)
        }

    }

    /**
     * Constructor used when inflating from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_data_range, this, true)

        beginTv = findViewById(R.id.daterange_begin)
        endTv = findViewById(R.id.daterange_end)
        deleteImageViewContainer = findViewById(R.id.new_daterange_del_container);
        calendarImageViewContainer = findViewById(R.id.new_daterange_enable_container)
        beginTv.setBeginOrEnd("begin")
        beginTv.setOnNewDateSelectedListener(this)
        endTv.setBeginOrEnd("end")
        endTv.setOnNewDateSelectedListener(this)
        setImageViewVibility(showClearBtn)

        calendarImageViewContainer.setOnClickListener { //启动弹窗
            beginTv.showDialog()
        }
        deleteImageViewContainer.setOnClickListener { //清空输入
            clearDate()
            if (callback != null) {
                callback!!.onDateSelected(beginDate, endDate)
            }
            showClearBtn = !showClearBtn
            setImageViewVibility(showClearBtn)
        }
    }

    fun getCallback(): Callback? {
        return callback
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    private fun clearDate() {
        beginTv.text = ""
        endTv.text = ""
        beginTime = null
        endTime = null
    }

    /**
     * Exactly one of the two containers is visible at any time.
     */
    private fun setImageViewVibility(showClearBtn: Boolean) {
        if (showClearBtn) {
            deleteImageViewContainer.visibility = VISIBLE
            calendarImageViewContainer.visibility = GONE
        } else {
            deleteImageViewContainer.visibility = GONE
            calendarImageViewContainer.visibility = VISIBLE
        }
    }

    override fun onNewDateSelected(beginOrEnd: String, dateValues: MutableList<DateValue>) {
        // The clear button appears as soon as any selection arrives; processing continues only for
        // a list of exactly two values.
        showClearBtn = true
        setImageViewVibility(showClearBtn)
        if (dateValues.size != 2) return
        beginTime = dateValues[0]
        endTime = dateValues[1]
        //判断正确性
        if (endTime!!.before(beginTime)&&!endTime!!.equalsDateValue(beginTime)) {
            // Needs the view's context to be an Activity; otherwise the cast throws
            // ClassCastException.
            TipDialog.showInfo((context as Activity), "结束时间不能小于开始时间")
            // A rejected range clears the fields and returns without calling the callback.
            clearDate()
            return
        }

        // Formatting comes first so getTextValue below yields day-unit text.
        beginTime!!.setFormatByUnit(unit)
        endTime!!.setFormatByUnit(unit)
        beginTv.text = beginTime!!.getTextValue()
        // Each text view receives both ends of the range, not just its own.
        beginTv.setBeginDateValue(beginTime!!)
        beginTv.setEndDateValue(endTime!!)
        endTv.text = endTime!!.getTextValue()
        endTv.setBeginDateValue(beginTime!!)
        endTv.setEndDateValue(endTime!!)
        if (callback != null) {
            callback!!.onDateSelected(beginDate, endDate)
        }
    }
}
