/*
 * A form control view model that holds one selected calendar date and keeps it in sync with one of
 * two calendar views. setModel reads the display mode, month range and click range from the bean
 * and computes the starting date. initView builds a day-mode view when the mode is "day" and a
 * builder-made calendar otherwise, and viewDidLoad wires the tap listeners that store the tapped
 * date and fire the "onclicked" event. The date goes out as a millisecond string through the fetch
 * methods, incoming lists become per-day hint markers, and setting the "range" property re-parses
 * the range and re-clamps the date.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.calendar.CalendarUtil
import com.ixrenix.quarora.calendar.model.CalendarDate
import com.ixrenix.quarora.calendar.model.CalendarHintBean
import com.ixrenix.quarora.calendar.view.CalendarViewBehavior
import com.ixrenix.quarora.calendar.view.DayModeCalendarBehavior
import com.ixrenix.quarora.form.model.CalendarBean

class CalendarViewModel : FormControlViewModel(), ComplexValueProtocol, SimpleValueProtocol {
    private var displayMode: String? = null
    private var currentTime: CalendarDate? = null
    private var rangeInt: IntArray? = null
    /**
     * Set true only by updateCurrentTime, so a later obtainInitTime keeps an externally set date
     * instead of resetting it to the default; the range clamp at the end of obtainInitTime can
     * still replace it.
     */
    private var hasSelectedDate = false
    private var clickRangeDates: Array<CalendarDate>? = null
    private val theModel: CalendarBean
        get() = model as CalendarBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        displayMode = theModel.displayMode
        rangeInt = theModel.obtainRange()
        // A null or empty mode from the bean falls back to "month", which sends initView down the
        // builder branch.
        if (TextUtils.isEmpty(displayMode)) {
            displayMode = "month"
        }
        // rangeInt must be assigned before this call, because obtainInitTime clamps the starting
        // date against it.
        obtainInitTime()
        obtainClickRange()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return if ("day" == displayMode) {
            DayModeCalendarBehavior(context, currentTime, rangeInt, "dot" == theModel.hintType)
        } else {
            //默认
                CalendarViewBehavior.Builder(context)
                    .setDisplayMode(displayMode)
                    .setSelectedDate(currentTime)
                    .setRange(rangeInt)
                    .setClickRangeDates(clickRangeDates)
                    .setFormViewModel(parseCells())
                    .setHintTypeDot("dot" == theModel.hintType)
                    .build()
            }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        if (formViewBehavior is DayModeCalendarBehavior) {
            formViewBehavior.setOnDateChangeListener { calendarDate ->
                currentTime = calendarDate
                execEvent2(getEvent("onclicked"))
            }
            formViewBehavior.setViewObservable(this)
        } else if (formViewBehavior is CalendarViewBehavior) {
            // Pushes the model's current state onto the view again and attaches the tap and size
            // listeners, which the builder in initView does not set.
            formViewBehavior.setDisplayMode(displayMode)
            formViewBehavior.setSelectedDate(currentTime)
            formViewBehavior.setRange(rangeInt)
            formViewBehavior.setClickRangeDates(clickRangeDates)
            formViewBehavior.setOnCalendarViewClick { calendarDate ->
                currentTime = calendarDate
                execEvent2(getEvent("onclicked"))
            }
            formViewBehavior.setOnCalendarViewSizeChangedListener { markYogaDirty() }
            formViewBehavior.setHintTypeDot("dot" == theModel.hintType)
            formViewBehavior.setViewObservable(this)
        }
        execOnLoad2()
    }

    /**
     * Reads the list stored under the setter's key name, or under an empty key when there is no
     * mixture. A missing or unconvertible value becomes an empty list, so updateView then sends an
     * empty hint map to the view.
     */
    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        val listName = setterMixture?.keyName ?: ""
        val data = value.fetchMetaValue<Any>(listName)
        updateView(UpdateValue(data).convertToList() ?: listOf())
    }

    /**
     * The date is wrapped as a one-entry list of maps under "__calendar_date", with an empty
     * string when no date is set. A LIST request gets the whole list; any other type gets the
     * single map.
     */
    override fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        val key = getterMixture?.keyName ?: ""
        val data = currentTime?.let {
            CalendarUtil.toTimeMillis(it).toString()
        }
        val metaData = listOf(
            mapOf(
                "__calendar_date" to (data?:"")
            )
        )
        return if (getterMixture?.dataType == GetterMixture.DataType.LIST) FetchedValue(
            mapOf(
                key to metaData
            )
        )
        else FetchedValue(mapOf(key to metaData.first()))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateCurrentTime(value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return currentTime?.let {
            CalendarUtil.toTimeMillis(it).toString()
        }
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        return currentTime?.let {
            CalendarUtil.toTimeMillis(it).toString()
        }
    }

    /**
     * 更新日历指示器，数据为Map<String, CalendarHintBean>，包括颜色、文本提示等
     */
    private fun updateView(dataSource: List<Map<String, *>>) {
        val hintMap = HashMap<String, CalendarHintBean>()
        for (hintSource in dataSource) {
            val hintBean = CalendarHintBean()
            val time = SafeParser.safeToLong(hintSource["__calendar_hint_date"] as? String)
            hintBean.setTime(time)
            hintBean.setHintColor(hintSource["__calendar_hint_color"] as? String)
            hintBean.setHintText(hintSource["__calendar_hint_text"] as? String)
            // Entries whose date parses to 0 are dropped. Entries are keyed by
            // CalendarUtil.getHashStr of the time, so a later entry with the same key replaces an
            // earlier one.
            if (hintBean.getTime() != 0L){
                hintMap[CalendarUtil.getHashStr(hintBean.getTime())] = hintBean
            }
        }
        (behavior as? CalendarViewBehavior)?.setData(hintMap)

        (behavior as? DayModeCalendarBehavior)?.setData(hintMap)
    }

    private fun updateCurrentTime(value: Any?) {
        try {
            // Only a String or Long stamp is used; anything else becomes an empty string. A null
            // parse result makes the !! throw, which the catch below swallows, leaving currentTime
            // unchanged.
            var revTime = (value as? String) ?: (value as? Long)?.toString() ?: ""
            revTime  = DateUtil.paseStamp2Date(revTime, "yyyy-MM-dd")!!
            val calendarDate = CalendarDate()
            calendarDate.setYear(revTime.substring(0, 4).toInt())
            // The date text is split by fixed positions: year from characters 0 to 3, month from 5
            // to 6, day from 8 to 9. The month is stored one lower than the text, so a text month
            // of 03 becomes 2.
            calendarDate.setMonth(revTime.substring(5, 7).toInt() - 1)
            calendarDate.setDay(revTime.substring(8, 10).toInt())
            currentTime = calendarDate
            (behavior as? CalendarViewBehavior)?.refreshCalendar(currentTime)
            hasSelectedDate = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun obtainInitTime() {
        val initValue = theModel.value ?: ""
        // A value such as "day(3)" yields "3" by dropping "day(" and the last character; any other
        // value yields "0", meaning today.
        val initDayValue = if (!TextUtils.isEmpty(initValue) && initValue.startsWith("day(")) initValue.substring(
            4,
            initValue.length - 1
        ) else "0"
        val dayInterval = SafeParser.safeToInt(initDayValue)
        val defaultTime = CalendarUtil.getCurrentTime(context)
        // Computed even when a date was already selected, because the range clamp below compares
        // this offset date, not currentTime.
        val offsetTime = if (dayInterval == 0) defaultTime else CalendarUtil.addDays(defaultTime, dayInterval)
        if (!hasSelectedDate) {
            currentTime =
                if (dayInterval == 0) defaultTime else CalendarUtil.addDays(
                    defaultTime,
                    dayInterval
                )
        }
        val rangeInts = rangeInt ?: return
        // A missing or empty range, or the Int.MIN_VALUE marker that obtainRange sets for a blank
        // range, means no clamping.
        if (rangeInts.isEmpty() || rangeInts[0] == Int.MIN_VALUE) return
        val now = CalendarUtil.getCurrentTime(context)
        // For a range of [-2, 3], minDate is the first day of the month two months back and
        // maxDate the last day of the month three months ahead; an offset date outside that span
        // is snapped to the nearer bound.
        val minDate = CalendarUtil.addMonth(now, rangeInts[0])
        minDate.day = 1
        val maxDate = CalendarUtil.addMonth(now, rangeInts[1])
        maxDate.day = CalendarUtil.getMonthDays(maxDate.year, maxDate.month)
        if (currentTime == null) currentTime = minDate
        else if (offsetTime.isBefore(minDate)) currentTime = minDate
        else if (offsetTime.isAfter(maxDate)) currentTime = maxDate
    }

    private fun obtainClickRange() {
        if (theModel.clickRange == null) return
        // Spaces are removed and only the "day(a,b)" form is used: "day(-1, 7)" gives dates from
        // yesterday to seven days from today. A part that is not an integer makes toInt throw out
        // of setModel.
        val range = theModel.clickRange.replace(" ".toRegex(), "")
        if (!range.startsWith("day(")) return
        val clickDayRanges = IntArray(2)
        val clickTemp = range.substring(4, range.length - 1)
        val clickRanges = clickTemp.split(",")
        clickDayRanges[0] = clickRanges[0].toInt()
        clickDayRanges[1] = clickRanges[1].toInt()
        val today = CalendarUtil.getCurrentTime(context)
        val startDate = CalendarUtil.addDays(today, clickDayRanges[0])
        val endDate = CalendarUtil.addDays(today, clickDayRanges[1])
        clickRangeDates = arrayOf(startDate, endDate)
    }

    /**
     * Builds a view model tree from the bean's cell bean for the month-style calendar, or returns
     * null when the bean has none.
     */
    private fun parseCells(): FormViewModel? {
        return if (theModel.cellBean != null){
          ViewModelFactory.makeViewModelTree(theModel.cellBean)
        }else{
          null
        }
    }

    override fun setProperty(property: String?, value: String?) {
        super.setProperty(property, value)
        // A new range is parsed, the date is re-clamped against it, and the month-style view is
        // redrawn; a day-mode view gets no refresh.
        if (property == "range") {
            obtainRange(value)
            obtainInitTime()
            (behavior as? CalendarViewBehavior)?.refreshRange(rangeInt)
        }
    }

    /**
     * A null string leaves rangeInt unchanged. Otherwise a fresh [0, 0] array is filled: a blank
     * string stores the Int.MIN_VALUE marker, "month(a,b)" stores both offsets, and any other text
     * keeps [0, 0], which clamps the date to the current month.
     */
    private fun obtainRange(range: String?) {
        if (range == null) return
        rangeInt = IntArray(2)
        val formatString = range.replace(" ".toRegex(), "")
        if (TextUtils.isEmpty(formatString)) rangeInt!![0] =
            Int.MIN_VALUE else if (formatString.startsWith("month(")) {
            val numberString = formatString.substring(6, formatString.length - 1)
            val rangeStrs = numberString.split(",".toRegex()).toTypedArray()
            rangeInt!![0] = Integer.valueOf(rangeStrs[0])
            rangeInt!![1] = Integer.valueOf(rangeStrs[1])
        }
    }

    /**
     * Makes clone public and returns the superclass's copy unchanged.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }
}
