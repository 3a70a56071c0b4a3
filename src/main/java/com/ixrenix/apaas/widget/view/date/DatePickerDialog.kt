/*
 * Builds a centered dialog of wheel pickers for year, month, day, hour, minute and an optional
 * custom unit, and keeps one Calendar as the live selection. The constructor cuts the start time
 * down to the unit's precision, builds the dialog and hides the columns finer than the unit.
 * Callers then pass the value through setDateParam and call show, which fills the wheels, attaches
 * listeners and scrolls the wheels to the value's text. Each wheel change updates the Calendar and
 * writes it straight into that same DateValue, so OK hands it to the listener while cancel
 * restores the time saved beforehand.
 */
package com.ixrenix.apaas.widget.view.date

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.CustomOption
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

@Deprecated("暂时废弃")
class DatePickerDialog(context: Context, strDate: Calendar?, customUnits: List<CustomOption>, unit: DateUnit,
                       mDates: List<String>, onDateTimeSetListener: OnDateTimeSetListener) {
    /**
     * Date pattern for the chosen unit, set by initFormat and read only in the constructor to cut
     * the start time down to that unit.
     */
    private var format = ""

    /**
     * Two-digit strings that back each wheel; initTimer fills all of them, and the listeners and
     * setSelectedTime rebuild a list when its range can change.
     */
    private var year: MutableList<String> = ArrayList()
    private var month: MutableList<String> = ArrayList()
    private var day: MutableList<String> = ArrayList()
    private var hour: MutableList<String> = ArrayList()
    private var minute: MutableList<String> = ArrayList()
    /**
     * Text, not key, of the chosen custom option; copied into dateValue on every reset.
     */
    private var selectedCustomUnit: String? = ""
    private var mContext: Context
    private var datePickerDialog: Dialog? = null
    private var yearView: NewDateRangePickerView? = null
    private var monthView: NewDateRangePickerView? = null
    private var dayView: NewDateRangePickerView? = null
    private var hourView: NewDateRangePickerView? = null
    private var minuteView: NewDateRangePickerView? = null
    private var cusUnitView: NewDateRangePickerView? = null
    private var okBtn: TextView? = null
    private var cancelBtn: TextView? = null
    private var customUnits: List<CustomOption>? = null
    /**
     * Live selection shared by all listeners; when the constructor gets a Calendar this is that
     * same object, so its changes also reach the caller's instance.
     */
    private var selectedCalender: Calendar
    private var maxTime: String? = null
    private var minTime: String? = null
    private var onDateTimeSetListener: OnDateTimeSetListener? = null
    private var dateValue: DateValue? = null
    private var backupValue: DateValue? = null
    /**
     * Time of the value at setDateParam, written back on cancel.
     */
    private var backupDate: Date? = null
    private var unit: DateUnit = DateUnit.Day
    /**
     * With Hour the pattern keeps the date and hour, so truncating 14:37 gives 14:00.
     */
    private fun initFormat(unit: DateUnit) {
        format = when (unit) {
            DateUnit.Year -> "yyyy"
            DateUnit.Month -> "yyyy-MM"
            DateUnit.Day -> "yyyy-MM-dd"
            DateUnit.Hour -> "yyyy-MM-dd HH"
            DateUnit.Minute -> "yyyy-MM-dd HH:mm"
            else -> "yyyy-MM-dd"
        }
    }

    private fun initDialog() {
        try {
            // The dialog is built once; the null check keeps a repeat call from replacing it.
            if (datePickerDialog == null) {
                datePickerDialog = Dialog(mContext, R.style.time_dialog)
                datePickerDialog?.setContentView(R.layout.date_picker_dialog)
                datePickerDialog?.setCancelable(false)
                val window = datePickerDialog?.window
                window?.setGravity(Gravity.CENTER)
                datePickerDialog?.setCanceledOnTouchOutside(true)

                //设置dialog的宽度为屏幕宽度的90%
                val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(display)
                val params = window?.attributes
                // On a 1080-pixel-wide screen this gives 972 pixels.
                params?.width = (display.widthPixels * 0.9).toInt()
                window?.attributes = params
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        // The nullable casts leave a field null when the dialog or view is missing, and every
        // later use goes through a safe call.
        yearView = datePickerDialog?.findViewById<View>(R.id.year_view) as NewDateRangePickerView?
        monthView = datePickerDialog?.findViewById<View>(R.id.month_view) as NewDateRangePickerView?
        dayView = datePickerDialog?.findViewById<View>(R.id.day_view) as NewDateRangePickerView?
        hourView = datePickerDialog?.findViewById<View>(R.id.hour_view) as NewDateRangePickerView?
        minuteView = datePickerDialog?.findViewById<View>(R.id.minute_view) as NewDateRangePickerView?
        cusUnitView = datePickerDialog?.findViewById<View>(R.id.custom_unit_view) as NewDateRangePickerView?
        cancelBtn = datePickerDialog?.findViewById<View>(R.id.cancel_btn) as TextView?
        okBtn = datePickerDialog?.findViewById<View>(R.id.ok_btn) as TextView?
        cancelBtn?.setOnClickListener {
            // Every picker change has already been written into dateValue by resetDateValue, so
            // cancel writes the time saved in setDateParam back before dismissing.
            dateValue?.setValue(backupDate)
            datePickerDialog?.dismiss()
        }
        okBtn?.setOnClickListener {
            // Writes the calendar into dateValue once more before reporting it; without
            // setDateParam dateValue is null and the listener gets a new DateValue of the current
            // time.
            resetDateValue()
            if (onDateTimeSetListener != null) {
                onDateTimeSetListener!!.onDateSet(dateValue ?: DateValue(Date()))
            }
            datePickerDialog?.dismiss()
        }
    }

    private fun initUnit(unit: DateUnit) {
        // Hides each column finer than the unit, and Minute hides none.
        when (unit) {
            DateUnit.Year -> {
                monthView?.visibility = View.GONE
                dayView?.visibility = View.GONE
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            DateUnit.Month -> {
                dayView?.visibility = View.GONE
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            DateUnit.Day -> {
                hourView?.visibility = View.GONE
                minuteView?.visibility = View.GONE
            }
            DateUnit.Hour -> minuteView?.visibility = View.GONE
            else -> {
            }
        }
        // Only Year, Month and Day touch the custom-unit column, showing it when options exist, so
        // for Hour and Minute it keeps the layout's visibility.
        if (DateUnit.Year == unit || DateUnit.Month == unit || DateUnit.Day == unit) {
            if (customUnits == null || customUnits!!.isEmpty()) {
                cusUnitView?.visibility = View.GONE
            } else {
                cusUnitView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Order matters: the wheels need their data before setSelectedTime can select entries, and the
     * listeners are attached before the initial selection is applied.
     */
    fun show() {
        initTimer()
        addSelectedListener()
        setSelectedTime(dateValue, customUnits)
        datePickerDialog?.show()
    }

    private fun initTimer() {
        year.clear()
        month.clear()
        day.clear()
        hour.clear()
        minute.clear()

        //年份范围：当前选中年份前后各25年
        for (i in 0 until 50) {
            year.add((selectedCalender[Calendar.YEAR] - 25 + i).toString())
        }
        for (i in 1..MAX_MONTH) {
            month.add(formatTimerUnit(i))
        }
        // The day list length follows the month already in the calendar, so it holds 28, 29, 30 or
        // 31 entries.
        val maxDay = selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (i in 1..maxDay) {
            day.add(formatTimerUnit(i))
        }
        for (i in 0..MAX_HOUR) {
            hour.add(formatTimerUnit(i))
        }
        for (i in 0..MAX_MINUTE) {
            minute.add(formatTimerUnit(i))
        }
        loadTimerData()
    }

    private fun addSelectedListener() {
        //年选中监听
        yearView?.setOnSelectListener { year: String? ->
            val d = selectedCalender[Calendar.DAY_OF_MONTH]
            // The day drops to 1 before the year changes so a day the new year lacks cannot roll
            // the calendar into the next month; day 29 of month 2 moved to a non-leap year gives
            // maxDay 28 and is clamped to 28.
            selectedCalender[Calendar.DAY_OF_MONTH] = 1
            selectedCalender!![Calendar.YEAR] = year!!.toInt()
            val maxDay = selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)
            day.clear()
            for (i in 1..maxDay) {
                day.add(formatTimerUnit(i))
            }
            val newDay = if (d > maxDay) maxDay else d
            dayView?.setData(day)
            dayView?.setSelected(formatTimerUnit(newDay))
            selectedCalender[Calendar.DAY_OF_MONTH] = newDay
            resetDateValue()
        }
        //月选中监听
        monthView?.setOnSelectListener { month: String? ->
            val m = month!!.toInt()
            var d = selectedCalender!![Calendar.DAY_OF_MONTH]
            val y = selectedCalender!![Calendar.YEAR]
            val h = selectedCalender!![Calendar.HOUR_OF_DAY]
            val mi = selectedCalender!![Calendar.MINUTE]
            // clear wipes every field, hour and minute included, so they are read out first and
            // set back afterwards; seconds and milliseconds end up zero, and with the day unset
            // the new month's maximum cannot be skewed by an overflowing day.
            selectedCalender!!.clear()
            selectedCalender!![Calendar.YEAR] = y
            selectedCalender!![Calendar.MONTH] = m - 1
            day.clear()
            val maxDay = selectedCalender!!.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (i in 1..maxDay) {
                day.add(formatTimerUnit(i))
            }
            // Day 31 moving to month 4, whose maximum is 30, becomes 30.
            if (d > selectedCalender!!.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                d = selectedCalender!!.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
            dayView?.setData(day)
            dayView?.setSelected(formatTimerUnit(d))
            selectedCalender!![Calendar.DAY_OF_MONTH] = formatTimerUnit(d).toInt()
            selectedCalender!![Calendar.HOUR_OF_DAY] = formatTimerUnit(h).toInt()
            selectedCalender!![Calendar.MINUTE] = formatTimerUnit(mi).toInt()
            resetDateValue()
        }
        //天选中监听
        dayView?.setOnSelectListener { day: String? ->
            selectedCalender[Calendar.DAY_OF_MONTH] = day!!.toInt()
            resetDateValue()
        }
        //时选中监听
        hourView?.setOnSelectListener { h: String? ->
            selectedCalender!![Calendar.HOUR_OF_DAY] = h!!.toInt()
            resetDateValue()
        }
        //分选中监听
        minuteView?.setOnSelectListener { m: String? ->
            selectedCalender!![Calendar.MINUTE] = m!!.toInt()
            resetDateValue()
        }
        //自定义单位选中监听
        cusUnitView?.setOnSelectListener { s: String? ->
            selectedCustomUnit = s
            resetDateValue()
        }
    }

    /**
     * Pads to two digits so list entries match the text passed to setSelected: 7 becomes "07" and
     * 12 stays "12".
     */
    private fun formatTimerUnit(unit: Int): String {
        return if (unit < 10) "0$unit" else unit.toString()
    }

    private fun loadTimerData() {
        yearView?.setData(year)
        monthView?.setData(month)
        dayView?.setData(day)
        hourView?.setData(hour)
        minuteView?.setData(minute)
        // The custom wheel gets the options' text in list order and receives no data when there
        // are none.
        if (customUnits != null && !customUnits!!.isEmpty()) {
            val customUnitTexts: MutableList<String> = ArrayList()
            for (customUnit in customUnits!!) {
                customUnitTexts.add(customUnit.text)
            }
            cusUnitView?.setData(customUnitTexts)
        }
        executeScroll()
    }

    /**
     * 设置可滚动状态
     */
    private fun executeScroll() {
        // A wheel scrolls only when it has more than one entry; the custom-unit wheel is not set
        // here.
        yearView?.setCanScroll(year.size > 1)
        monthView?.setCanScroll(month.size > 1)
        dayView?.setCanScroll(day.size > 1)
        hourView?.setCanScroll(hour.size > 1)
        minuteView?.setCanScroll(minute.size > 1)
    }

    private fun resetDateValue() {
        // Writes the current calendar and custom unit into the shared dateValue, and does nothing
        // until setDateParam has supplied one.
        dateValue?.setValue(selectedCalender?.time)
        dateValue?.setCustomUnit(selectedCustomUnit)
    }

    /**
     * 设置默认选中时间
     */
    private fun setSelectedTime(selectedTime: DateValue?, customUnits: List<CustomOption>?) {
        if (selectedTime == null) {
            return
        }
        if (null == selectedTime.text) {
            return
        }
        // The text is read by fixed positions as "yyyy-MM-dd HH:mm": the date part comes before
        // the space, then hour and minute are split on the colon.
        val times = selectedTime.text!!.split(" ").toTypedArray()
        val date = times[0]
        if (date == null || date.length == 0) {
            return
        }
        // More than four characters means a month follows the year at positions 5-6; the day is
        // set to 1 before the month so the old day cannot overflow into the next month.
        if (date.length > 4) {
            yearView?.setSelected(date.substring(0, 4))
            selectedCalender[Calendar.YEAR] = SafeParser.safeToInt(date.substring(0, 4))
            month.clear()
            for (i in 1..MAX_MONTH) {
                month.add(formatTimerUnit(i))
            }
            monthView?.setData(month)
            monthView?.setSelected(date.substring(5, 7))
            selectedCalender[Calendar.DAY_OF_MONTH] = 1
            selectedCalender[Calendar.MONTH] = SafeParser.safeToInt(date.substring(5, 7)) - 1
        } else {
            yearView?.setSelected(date)
        }
        // More than eight characters means a day from position 8 on; the day list is rebuilt for
        // the month just set before that day is selected.
        if (date.length > 8) {
            day.clear()
            val maxDay = selectedCalender!!.getActualMaximum(Calendar.DAY_OF_MONTH)
            for (i in 1..maxDay) {
                day.add(formatTimerUnit(i))
            }
            dayView?.setData(day)
            dayView?.setSelected(date.substring(8, date.length))
            selectedCalender[Calendar.DAY_OF_MONTH] = SafeParser.safeToInt(date.substring(8, date.length))
        }
        // Only one time part after a single space is read, and its minute is applied only when a
        // colon is present.
        if (times.size == 2) {
            val tTimes = times[1].split(":").toTypedArray()
            hour.clear()
            for (i in 0..MAX_HOUR) {
                hour.add(formatTimerUnit(i))
            }
            hourView?.setData(hour)
            hourView?.setSelected(tTimes[0])
            selectedCalender[Calendar.HOUR_OF_DAY] = SafeParser.safeToInt(tTimes[0])
            if (tTimes.size > 1) {
                minute.clear()
                for (i in 0..MAX_MINUTE) {
                    minute.add(formatTimerUnit(i))
                }
                minuteView?.setData(minute)
                minuteView?.setSelected(tTimes[1])
                selectedCalender[Calendar.MINUTE] = SafeParser.safeToInt(tTimes[1])
            }
        }

        //自定义单位
        if (customUnits != null && !customUnits.isEmpty()) {
            // The loop does not stop at a match, so when several keys match, the last one stays
            // selected.
            for (i in customUnits.indices) {
                if (DateUtil.isMatchExpressionTime(selectedTime, customUnits[i].key)) {
                    cusUnitView?.setSelected(customUnits[i].text)
                    selectedCustomUnit = customUnits[i].text
                }
            }
        }
        executeScroll()
    }

    /**
     * Must run before show: the value becomes the object the wheels write into, so the caller's
     * DateValue changes as the user scrolls.
     */
    fun setDateParam(value: DateValue) {
        backupValue = value
        // getCalendar gives the current time for an empty value, so an empty value is kept as null.
        backupDate = if (value.text.isNullOrEmpty()) null else value.calendar?.time
        this.dateValue = value
    }

    /**
     * Receives the final value once OK is pressed; cancel does not call it.
     */
    interface OnDateTimeSetListener {
        fun onDateSet(dateValue: DateValue)
    }

    companion object {
        /**
         * Inclusive upper bounds for the hour, minute and month loops.
         */
        private const val MAX_HOUR = 23
        private const val MAX_MINUTE = 59
        private const val MAX_MONTH = 12
    }

    init {
        mContext = context
        this.customUnits = customUnits
        this.unit = unit
        selectedCalender = strDate ?: Calendar.getInstance()
        this.maxTime = if (mDates.isNotEmpty()) mDates[0] else null
        this.minTime = if (mDates.isNotEmpty()) mDates[1] else null
        this.onDateTimeSetListener = onDateTimeSetListener
        initFormat(unit)
        val sdf = SimpleDateFormat(format)
        try {
            // Formatting then reparsing with the unit pattern zeroes each field finer than the
            // unit, so with Day 14:37 becomes midnight of that day; a parse failure leaves the
            // calendar as it was.
            selectedCalender.time = if (strDate?.time == null) sdf.parse(sdf.format(Date())) else sdf.parse(sdf.format(strDate?.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Dialog first, then views from its layout, then column visibility, since each step reads
        // what the one before set.
        initDialog()
        initView()
        initUnit(unit)
    }
}
