/*
 * Shows a centred modal dialog of number pickers for choosing a periodic value (month, day, hour,
 * minute) and returns the choice as a string through ResultHandler. The combinedUnit string picks
 * which pickers are visible and how the result is formatted. Each show() parses the current value
 * into the four selected* fields, rebuilds the label lists and loads them into the pickers. Picker
 * listeners write back into those fields. OK turns them into the result string, and Cancel
 * restores the value passed to the constructor.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import java.lang.reflect.Field

/**
 * 周期选取弹框
 */
class PeriodicPickerDialog(private val context: Context, curDate: String, private var combinedUnit: String, private val resultHandler: ResultHandler) {
    /**
     * Created once in initDialog; every view field below is looked up from it, so it must exist
     * before initView runs.
     */
    private var periodicPickerDialog: Dialog? = null
    private var monthView: NumberPicker? = null
    private var dayView: NumberPicker? = null
    private var hourView: NumberPicker? = null
    private var minuteView: NumberPicker? = null
    private var monthText: TextView? = null
    private var dayText: TextView? = null
    private var hourText: TextView? = null
    private var minuteText: TextView? = null
    /**
     * The value the next show() parses; OK replaces it with the formatted selection, so a reopened
     * dialog starts from the last confirmed value.
     */
    private var dateValue = curDate
    /**
     * Constructor value kept so Cancel can undo a value confirmed by an earlier OK.
     */
    private val backupValue = curDate
    private var okBtn: TextView? = null
    private var cancelBtn: TextView? = null

    /**
     * Label lists for the pickers, cleared and refilled on each show(); day is also refilled
     * whenever the month changes.
     */
    private var month: MutableList<String> = ArrayList()
    private var day: MutableList<String> = ArrayList()
    private var hour: MutableList<String> = ArrayList()
    private var minute: MutableList<String> = ArrayList()

    //默认时间
    private var selectedMonth = "1"
    /**
     * Held as numeric strings because they are both parsed with toInt() for the pickers and joined
     * directly into the result string.
     */
    private var selectedDay = "1"
    private var selectedHour = "0"
    private var selectedMinute = "0"

    /**
     * Order matters: the dialog must exist before views are found, and views before labels and
     * visibility are set. The pickers get no data until show().
     */
    init {
        initDialog()
        initView()
        initViewText()
        updateViewStatus()
    }

    /**
     * Builds the dialog only if none exists yet; any failure is printed and leaves the field null,
     * so later calls on it do nothing.
     */
    private fun initDialog() {
        try {
            if (this.periodicPickerDialog == null) {
                this.periodicPickerDialog = Dialog(this.context, R.style.time_dialog)

                //指定布局
                this.periodicPickerDialog!!.setContentView(R.layout.periodic_picker_dialog)
                this.periodicPickerDialog?.setCancelable(false)
                val window = this.periodicPickerDialog?.window
                window?.setGravity(Gravity.CENTER)
                this.periodicPickerDialog?.setCanceledOnTouchOutside(true)
                // Screen metrics from the default display set the dialog width relative to the
                // screen.
                val wm = this.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                wm.defaultDisplay.getMetrics(dm)

                //设置dialog宽度为屏幕的0.9
                val p = window?.attributes
                // For example, a 1080 px wide screen gives a 972 px wide dialog.
                p?.width = (dm.widthPixels * 0.9).toInt()
                //设置window背景颜色灰度
                p?.dimAmount = 0.9f
                window?.attributes = p
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * OK and Cancel both dismiss the dialog; only OK calls resultHandler.
     */
    private fun initView() {
        this.monthView = this.periodicPickerDialog?.findViewById(R.id.periodic_picker_month)
        this.dayView = this.periodicPickerDialog?.findViewById(R.id.periodic_picker_day)
        this.hourView = this.periodicPickerDialog?.findViewById(R.id.periodic_picker_hour)
        this.minuteView = this.periodicPickerDialog?.findViewById(R.id.periodic_picker_minute)
        this.monthText = this.periodicPickerDialog?.findViewById(R.id.month_text)
        this.dayText = this.periodicPickerDialog?.findViewById(R.id.day_text)
        this.hourText = this.periodicPickerDialog?.findViewById(R.id.hour_text)
        this.minuteText = this.periodicPickerDialog?.findViewById(R.id.minute_text)
        okBtn = this.periodicPickerDialog?.findViewById(R.id.periodic_ok_btn)
        cancelBtn = this.periodicPickerDialog?.findViewById(R.id.periodic_cancel_btn)

        this.okBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // The selected fields are formatted into dateValue first, so the handler receives
                // the current picks rather than the old value.
                invalidatePickerTime()
                resultHandler.handle(this@PeriodicPickerDialog.dateValue)
                periodicPickerDialog?.dismiss()
            }
        })
        this.cancelBtn?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Restores the constructor value, discarding any value confirmed by an earlier OK
                // for the next show().
                dateValue = backupValue
                periodicPickerDialog?.dismiss()
            }
        })
    }

    private fun initViewText() {
        monthText?.text = translate("月")
        dayText?.text = translate("日")
        hourText?.text = translate("时")
        minuteText?.text = translate("分")
        okBtn?.text = translate("确定")
        cancelBtn?.text = translate("取消")
    }

    /**
     * Only hides views and never makes one visible again, so it relies on combinedUnit staying the
     * same after init. MONTH_MINUTE falls to the else branch and keeps all four pickers visible.
     */
    private fun updateViewStatus() {
        when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.MONTH -> {
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
                hourView?.visibility = View.GONE
                hourText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }
            PeriodicPickerCombinedUnit.DAY -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
                hourView?.visibility = View.GONE
                hourText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }
            PeriodicPickerCombinedUnit.HOUR -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
                minuteView?.visibility = View.GONE
                minuteText?.visibility = View.GONE
            }
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                dayView?.visibility = View.GONE
                dayText?.visibility = View.GONE
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
            }
            PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                monthView?.visibility = View.GONE
                monthText?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Parsing must come before the lists are built, because the day count depends on
     * selectedMonth. The lists must be filled before the pickers read them.
     */
    fun show() {
        setSelectedTime(dateValue)
        initTimer()
        initData()
        periodicPickerDialog?.show()
    }

    private fun initTimer() {
        month.clear()
        day.clear()
        hour.clear()
        minute.clear()
        // The day count follows the month with no year: 30 for months 4, 6, 9 and 11, 29 for month
        // 2, and 31 otherwise. The comparison is on the exact string.
        when (selectedMonth) {
            "4", "6", "9", "11" -> {
                for (i in 1..30) {
                    day.add(i.toString())
                }
            }
            "2" -> {
                for (i in 1..29) {
                    day.add(i.toString())
                }
            }
            else -> {
                for (i in 1..31) {
                    day.add(i.toString())
                }
            }
        }
        for (i in 1..12) {
            month.add(i.toString())
        }
        for (i in 0..23) {
            hour.add(i.toString())
        }
        for (i in 0..59) {
            minute.add(i.toString())
        }
    }

    private fun initData() {
        initMonthDataAndView()
        initDayDataAndView()
        initHourDataAndView()
        initMinuteDataAndView()
    }

    /**
     * The range is 1..12, so a picker value equals the month number and label index value-1 shows
     * the same number.
     */
    private fun initMonthDataAndView() {
        monthView?.displayedValues = month.toTypedArray()
        monthView?.minValue = 1
        monthView?.maxValue = month.size
        monthView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        monthView?.value = selectedMonth.toInt()
        monthView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(monthView)
        // A new month rebuilds the day list with the same 30/29/31 rule, then reloads the day
        // picker so its range and selection fit the new length.
        monthView?.setOnValueChangedListener { _ , _, newVal ->
            selectedMonth = newVal.toString()
            when (selectedMonth) {
                "4", "6", "9", "11" -> {
                    day.clear()
                    for (i in 1..30) {
                        day.add(i.toString())
                    }
                }
                "2" -> {
                    day.clear()
                    for (i in 1..29) {
                        day.add(i.toString())
                    }
                }
                else -> {
                    day.clear()
                    for (i in 1..31) {
                        day.add(i.toString())
                    }
                }
            }
            try {
                // Exceptions from reloading the day picker are printed rather than thrown out of
                // the listener.
                initDayDataAndView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initDayDataAndView() {
        // Labels are cleared before the range changes, so the old label array never has to fit the
        // new range. They are set again once min, max and value are in place.
        dayView?.displayedValues = null
        dayView?.minValue = 1
        dayView?.maxValue = day.size
        dayView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // Clamps the kept day to the new length. For example, day 31 with month switched to 4
        // gives 30, and the field is updated to match.
        val size = if (selectedDay.toInt() > day.size) day.size else selectedDay.toInt()
        selectedDay = size.toString()
        dayView?.value = size
        dayView?.displayedValues = day.toTypedArray()
        dayView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(dayView)
        dayView?.setOnValueChangedListener { _ , _, newVal -> selectedDay = newVal.toString() }
    }

    private fun initHourDataAndView() {
        // The range starts at 0 and the list holds 0..23, so a picker value, its label index and
        // the hour are all the same number.
        hourView?.displayedValues = hour.toTypedArray()
        hourView?.minValue = 0
        hourView?.maxValue = (hour.size - 1)
        hourView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        hourView?.value = selectedHour.toInt()
        hourView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(hourView)
        hourView?.setOnValueChangedListener { _ , _, newVal -> selectedHour = newVal.toString() }
    }

    /**
     * Same layout as the hour picker: range 0..59, where the value equals the minute.
     */
    private fun initMinuteDataAndView() {
        minuteView?.displayedValues = minute.toTypedArray()
        minuteView?.minValue = 0
        minuteView?.maxValue = minute.size - 1
        minuteView?.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minuteView?.value = selectedMinute.toInt()
        minuteView?.wrapSelectorWheel = false
        setNumberPickerDividerColor(minuteView)
        minuteView?.setOnValueChangedListener { _ , _, newVal -> selectedMinute = newVal.toString() }
    }

    /**
     * Formats the result by unit. For example, month 3, day 15, hour 8 and minute 5 give "8" for
     * HOUR, "8:5" for HOUR_MINUTE, "15 8:5" for DAY_MINUTE and "3-15 8:5" for MONTH_MINUTE.
     */
    private fun invalidatePickerTime() {
        dateValue = when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
            PeriodicPickerCombinedUnit.HOUR -> selectedHour
            PeriodicPickerCombinedUnit.DAY -> selectedDay
            PeriodicPickerCombinedUnit.MONTH -> selectedMonth
            PeriodicPickerCombinedUnit.HOUR_MINUTE -> "$selectedHour:$selectedMinute"
            PeriodicPickerCombinedUnit.DAY_MINUTE -> "$selectedDay $selectedHour:$selectedMinute"
            PeriodicPickerCombinedUnit.MONTH_MINUTE -> "$selectedMonth-$selectedDay $selectedHour:$selectedMinute"
        }
    }

    /**
     * An empty value resets all four fields to 1/1/0/0. Otherwise only the fields the unit uses
     * are set, and the rest keep earlier values.
     */
    private fun setSelectedTime(time: String) {
        if ("" == time) {
            setSelectedViewWithoutValue()
        } else {
            when (PeriodicPickerCombinedUnit.match(combinedUnit)) {
                PeriodicPickerCombinedUnit.HOUR -> {
                    // A single-unit value that fails its check falls back to that unit's default
                    // (hour 0, day 1, month 1) without touching the other fields.
                    selectedHour = if (PeriodicPickerFormatValueUtil.isSafeHour(time)) {
                        formatText(time)
                    } else {
                        "0"
                    }
                }
                PeriodicPickerCombinedUnit.DAY -> {
                    selectedDay = if (!PeriodicPickerFormatValueUtil.isSafeDay(time)) {
                        "1"
                    } else {
                        time
                    }
                }
                PeriodicPickerCombinedUnit.MONTH -> {
                    selectedMonth = if (!PeriodicPickerFormatValueUtil.isSafeMonth(time)) {
                        "1"
                    } else {
                        time
                    }
                }
                // The combined units validate the whole string first and reset everything on
                // failure. The build* splitters below depend on that check for the separators they
                // search for.
                PeriodicPickerCombinedUnit.HOUR_MINUTE -> {
                    if (!PeriodicPickerFormatValueUtil.isSafeHHmm(time)) {
                        setSelectedViewWithoutValue()
                        return
                    }
                    buildHHmm(time)
                }
                PeriodicPickerCombinedUnit.DAY_MINUTE -> {
                    if (!PeriodicPickerFormatValueUtil.isSafeDDhhMM(time)) {
                        setSelectedViewWithoutValue()
                        return
                    }
                    buildDDhhMM(time)
                }
                PeriodicPickerCombinedUnit.MONTH_MINUTE -> {
                    if (!PeriodicPickerFormatValueUtil.isSafeMMddHHmm(time)) {
                        setSelectedViewWithoutValue()
                        return
                    }
                    buildMMddHHmm(time)
                }
            }
        }
    }

    /**
     * Splits on the space, then on '-' and ':'. For example, "3-15 8:05" gives month "3", day
     * "15", and hour and minute from formatText("8") and formatText("05"). All four must pass
     * their checks or every field resets.
     */
    private fun buildMMddHHmm(time: String) {
        val dhm = time.split(" ".toRegex()).toTypedArray()
        val md = dhm[0]
        var month = ""
        var day = ""
        if (md.isNotEmpty()) {
            month = md.substring(0, md.indexOf("-"))
            day = md.substring(md.indexOf("-") + 1, md.length)
        }
        var hour = ""
        var minute = ""
        if (dhm.size == 2) {
            val hm = dhm[1].split(":".toRegex()).toTypedArray()
            hour = formatText(hm[0])
            minute = formatText(hm[1])
        }
        if (PeriodicPickerFormatValueUtil.isSafeMonth(month) && PeriodicPickerFormatValueUtil.isSafeDay(day) && PeriodicPickerFormatValueUtil.isSafeHour(hour) && PeriodicPickerFormatValueUtil.isSafeMinute(minute)) {
            selectedMonth = month
            selectedDay = day
            selectedHour = hour
            selectedMinute = minute
        } else {
            setSelectedViewWithoutValue()
        }
    }

    /**
     * Like buildMMddHHmm without the month. For example, "15 8:05" gives day "15", and hour and
     * minute from the part after the space. Without a time part, hour and minute stay empty, and
     * the checks then decide whether everything resets.
     */
    private fun buildDDhhMM(time: String) {
        val dhm = time.split(" ".toRegex()).toTypedArray()
        var day = dhm[0]
        if (day.isEmpty()) day = ""
        var hour = ""
        var minute = ""
        if (dhm.size == 2) {
            val hm = dhm[1].split(":".toRegex()).toTypedArray()
            hour = formatText(hm[0])
            minute = formatText(hm[1])
        }
        if (PeriodicPickerFormatValueUtil.isSafeDay(day) && PeriodicPickerFormatValueUtil.isSafeHour(hour) && PeriodicPickerFormatValueUtil.isSafeMinute(minute)) {
            selectedDay = day
            selectedHour = hour
            selectedMinute = minute
        } else {
            setSelectedViewWithoutValue()
        }
    }

    /**
     * Splits at the first ':'. For example, "9:30" gives formatText("9") and formatText("30"), and
     * both must pass their checks or all fields reset.
     */
    private fun buildHHmm(time: String) {
        val hour = formatText(time.substring(0, time.indexOf(":")))
        val minute = formatText(time.substring(time.indexOf(":") + 1, time.length))
        if (PeriodicPickerFormatValueUtil.isSafeHour(hour) && PeriodicPickerFormatValueUtil.isSafeMinute(minute)) {
            selectedHour = hour
            selectedMinute = minute
        } else {
            setSelectedViewWithoutValue()
        }
    }

    /**
     * Defaults used for empty or invalid input: month 1, day 1, hour 0, minute 0. Each falls
     * inside its picker's range.
     */
    private fun setSelectedViewWithoutValue() {
        selectedMonth = "1"
        selectedDay = "1"
        selectedHour = "0"
        selectedMinute = "0"
    }

    /**
     * Uses reflection to find NumberPicker's private mSelectionDivider field and replaces it with
     * a solid ColorDrawable. A null picker is ignored, and a failed set is only printed.
     */
    private fun setNumberPickerDividerColor(numberPicker: NumberPicker?) {
        if (null == numberPicker) return
        val npFields = NumberPicker::class.java.declaredFields
        for (npField in npFields) {
            if ("mSelectionDivider" == npField.name) {
                npField.isAccessible = true
                try {
                    npField[numberPicker] = ColorDrawable(Color.parseColor("#D3D3D3"))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    private fun setCurrentTextSize(numberPicker: NumberPicker?) {
        if (null == numberPicker) return
        val selectorWheelPaintField: Field = NumberPicker::class.java.getDeclaredField("mInputText")
        selectorWheelPaintField.isAccessible = true
        try {
            if (selectorWheelPaintField.get(numberPicker) is EditText) {
                (selectorWheelPaintField.get(numberPicker) as EditText).textSize = 20F
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Callback for the confirmed value; it is called only from the OK button, with the string
     * built by invalidatePickerTime.
     */
    interface ResultHandler {
        fun handle(text: String)
    }

    companion object {
        private const val MAX_MONTH = 12
        private const val MAX_DAY = 31
        private const val MAX_HOUR = 23
        private const val MAX_MINUTE = 59
    }
}
