/*
 * Holds the state behind a form date picker control and connects it to a FormDatePickerView.
 * setModel reads the control bean, evaluates the value and bound expressions, and turns the bounds
 * into minTime and maxTime. Those fields must be set before initView and viewDidLoad run, because
 * both builders read them. Picks from the view arrive through onInsideDateSelectListener, and
 * external writes arrive through updateValue; both replace selectValue and then run
 * ctrlConstraintCheck. The check result reaches the view through setCheckResult, which drops
 * repeated results and batches layout invalidation. fetchValue returns the formatted value or a
 * single part of it.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.isEmptyStr
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormDatePickerBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.bean.CustomOption
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.FormDatePickerView
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener
import com.ixrenix.apaas.widget.view.date.OnReqCurrTimeListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Reads and writes its value through SimpleValueProtocol, validates on value change through
 * ConstraintCheckProtocol, and reports filterItemType to FilterContentCtrl.
 */
class FormDatePickerViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, FilterContentCtrl {

    /**
     * Raw bound expressions from the bean; they are used only when lowerLimit or upperLimit is
     * empty.
     */
    var min: String? = null
    var max: String? = null
    var lowerLimit: String? = null
    var upperLimit: String? = null
    /**
     * When the bean has no format, the unit chooses one through DateUnit.getFormat; initView and
     * viewDidLoad pass it to the view after DateUnit.match.
     */
    var unit: String? = null
    var format: String? = null
    var customOptions: List<CustomOption> = mutableListOf()
    var mTextColor: String? = null
    var fontsize: String? = null
    /**
     * An empty value is replaced by "0" in viewDidLoad, but initView passes the raw bean value.
     */
    private var hiddenClearBtn: String? = null
    /**
     * The current value, where null means no date is chosen; onInsideDateSelectListener, both
     * updateValue overloads and emptyValue replace it.
     */
    private var selectValue: DateValue? = null

    /**
     * True while a markYogaDirty post is waiting in the view queue, so that further requests made
     * before it runs add no second post.
     */
    private var markYogaDirtyPosted = false

    // 合并多次请求，在视图消息队列中统一执行一次 markYogaDirty
    private fun scheduleMarkYogaDirty() {
        if (markYogaDirtyPosted) return
        markYogaDirtyPosted = true
        // When behavior is not a View there is no queue to post to, so the flag is cleared and
        // markYogaDirty runs at once.
        val v = behavior as? View
        if (v != null) {
            v.post {
                // The flag is cleared before markYogaDirty runs, so a request made during that
                // call can schedule a new pass.
                markYogaDirtyPosted = false
                markYogaDirty()
            }
        } else {
            markYogaDirtyPosted = false
            markYogaDirty()
        }
    }

    /**
     * Resolved bounds used by ctrlConstraintCheck; null means that side has no bound.
     */
    private var minTime: DateValue? = null
    private var maxTime: DateValue? = null
    /**
     * The last result sent to the view. Both start as null, so the first setCheckResult call
     * always reaches the view.
     */
    private var lastCheckResultIsLegal: Boolean? = null
    private var lastCheckResultMsg: String? = null

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws if the bean is not a FormDatePickerBean, and it smart-casts model for
        // the reads below.
        model as FormDatePickerBean
        min = model.min
        max = model.max
        lowerLimit = model.lowerLimit
        upperLimit = model.upperLimit
        unit = model.unit
        format = if (TextUtils.isEmpty(model.format)) {
            DateUnit.getFormat(unit)
        } else model.format
        customOptions = model.customOptions
        mTextColor = model.textColor
        fontsize = model.fontSize
        hiddenClearBtn = model.hiddenClearBtn

        // The expression is evaluated and its result passed to DateValue; a null result leaves the
        // control with no value.
        selectValue = if (getParseExpression(model.value) == null) {
            null
        } else {
            DateValue(getParseExpression(model.value)).setFormat(format)
        }
        // lowerLimit takes priority; when it is empty, min is used, and when both are empty it
        // becomes "". upperLimit follows the same rule.
        if (TextUtils.isEmpty(lowerLimit)) {
            lowerLimit =  if (TextUtils.isEmpty(min)) "" else min
        }
        upperLimit = if (TextUtils.isEmpty(upperLimit)) {
            if (TextUtils.isEmpty(max)) "" else max
        }else{
            upperLimit
        }
        // The evaluated bound must be a millisecond count, because getminTime and getmaxTime call
        // toLong on it. Their prefix test on the raw expression widens a week, month or year bound
        // to the edge of that period.
        minTime = if (getParseExpression(lowerLimit) == null) {
            null
        } else {
            DateValue(getminTime(lowerLimit, getParseExpression(lowerLimit))).setFormat(format)
        }
        maxTime =  if (getParseExpression(upperLimit) == null) {
            null
        } else {
            DateValue(getmaxTime(upperLimit, getParseExpression(upperLimit))).setFormat(format)
        }
    }

    /**
     * Handles picks made in the view. The new value is framed by valueWillChange and
     * valueDidChange(true), and validation runs in between. Unlike the public updateValue, this
     * path does not refresh the view.
     */
    private val onInsideDateSelectListener = object : OnDateSelectListener {
        override fun onDateSelected(value: Date?) {
            valueWillChange()
            //值赋值
            if (value == null) {
                selectValue = null
            } else {
                // The Date becomes its epoch milliseconds as a string, which the private
                // updateValue wraps in a DateValue.
                updateValue(value.time.toString())
            }
            // 值变动，更新约束校验
            val result = ctrlConstraintCheck(null)
            setCheckResult(result.isTrue, result.message)
            valueDidChange(true)
        }

        // This overload handles nothing and always returns false.
        override fun onDateSelected(index: Int, value: DateValue): Boolean {
            return false
        }

    }

    /**
     * Gives the view its current time from TrueTimeService instead of the device clock.
     */
    private val onReqCurrTimeListener = object : OnReqCurrTimeListener{
        override fun getTrueTime(): Long {
           return TrueTimeService.getTime()
        }

    }

    /**
     * Builds a new view from the settings taken in setModel. It sets no default value and attaches
     * no select listener; viewDidLoad adds both.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return FormDatePickerView.Builder()
            .setContext(context)
            .setHint(getPlaceholder())
            .setUnit(DateUnit.match(unit))
            .setCustomOptions(customOptions.toMutableList())
            .setRequire(isRequired())
            .setTitle(getTitle())
            .setLowerLimit(lowerLimit)
            .setUpperLimit(upperLimit)
            .setHiddenClearBtn(hiddenClearBtn)
            .setFormat(if (TextUtils.isEmpty(format)) "" else format?:"")
            .setReadonly(isReadonly())
            .setUiMode(getTrueMode())
            .setTextSize(fontsize)
            .setTextColor(mTextColor)
            .setOnReqCurrTimeListener(onReqCurrTimeListener)
            .setViewBean(model)
            .create()
    }

    override fun getFormViewType(): FormViewType = FormViewType.Input

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // The clear-button flag defaults to "0" when the bean left it empty.
        hiddenClearBtn =  if(TextUtils.isEmpty(hiddenClearBtn)) "0" else hiddenClearBtn

        // Applies the same settings again, plus setDefValue, to the loaded view through viewReuse.
        // When viewReuse returns null, the safe calls below skip wiring the listener and the
        // observer.
        val datePickerView = FormDatePickerView.Builder()
            .setHint(getPlaceholder())
            .setUnit(DateUnit.match(unit))
            .setCustomOptions(customOptions.toMutableList())
            .setRequire(isRequired())
            .setTitle(getTitle())
            .setLowerLimit(lowerLimit)
            .setUpperLimit(upperLimit)
            .setHiddenClearBtn(hiddenClearBtn)
            .setFormat(if (TextUtils.isEmpty(format)) "" else format ?:"")
            .setReadonly(isReadonly())
            .setDefValue(selectValue)
            .setUiMode(getTrueMode())
            .setTextSize(fontsize)
            .setTextColor(mTextColor)
            .setOnReqCurrTimeListener(onReqCurrTimeListener)
            .viewReuse(formViewBehavior as? FormDatePickerView)
        datePickerView?.setOnDateSelectListener(onInsideDateSelectListener)
        datePickerView?.setViewObservable(this)

        // Pushes selectValue to whichever view is now attached.
        updateView()
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        return super.getFlexParams().apply {
            // In "basic" mode the control wraps its content in both directions; other modes keep
            // the parent's parameters unchanged.
            if ("basic" == getMode()) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    private fun parseTimeStamp(timeExpr: String?, format: String?): DateValue? {
        try {
            if (!timeExpr.isNullOrBlank()) {
                val formatted = timeExpr.replace("le:", "")
                val valueUnit: String? = when {
                    formatted.startsWith(DateUnit.Year.value) -> DateUnit.Year.value
                    formatted.startsWith(DateUnit.Month.value) -> DateUnit.Month.value
                    formatted.startsWith(DateUnit.Day.value) -> DateUnit.Day.value
                    formatted.startsWith(DateUnit.Hour.value) -> DateUnit.Hour.value
                    formatted.startsWith(DateUnit.Minute.value) -> DateUnit.Minute.value
                    formatted.startsWith(DateUnit.Second.value) -> DateUnit.Second.value
                    formatted.startsWith(DateUnit.Week.value) -> DateUnit.Week.value
                    else -> DateUnit.Day.value
                }
                val pattern = formatted.replace(valueUnit!!, "").replace("(", "").replace(")", "")
                val valueIndex: Int = pattern.split(",")[0].toInt()
                val dateValueTmp = getDateValue(valueUnit, valueIndex, format)
                return DateValue(dateValueTmp.calendar)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    private fun getDateValue(valueUnit: String?, valueIndex: Int, format: String?): DateValue {
        val timeStampWithCurTime = DateUtil.getTimeStampWithCurTime(
            TrueTimeService.getTime(),
            valueUnit,
            valueIndex
        )
        return DateValue(timeStampWithCurTime).apply {
            setFormat(format)
        }
    }

    /**
     * A null value is ignored. Any other value is turned into a string, stored, shown, and then
     * validated. This path does not call valueWillChange or valueDidChange.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        value ?: return
        val str = value.toString()
        updateValue(str)
        updateView()

        // 值变动，更新约束校验
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    /**
     * Unlike the other time lookups, which use TrueTimeService, this one uses the device clock,
     * and it runs no validation afterwards.
     */
    override fun emptyValue() {
        // 时间组件默认赋上当前时间
        val curTime = Date().time
        selectValue = DateValue(curTime)
        updateView()
    }

    private fun updateValue(value: String?) {
        // A null or empty string clears the value instead of building a DateValue.
        selectValue = if (TextUtils.isEmpty(value)) null else DateValue(value)
    }

    private fun updateView() {
        // Does nothing while no view is attached.
        behavior?.refresh(FormViewData(selectValue))
    }

    /**
     * With no mixture, or no component in it, the empty component returns the whole formatted
     * value.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchValue(propertyMixture?.component ?: "")
    }

    /**
     * getValueWithComponent returns "" for a missing date, and a null result also becomes "".
     */
    private fun fetchValue(component: String) =
        getValueWithComponent(component, selectValue)?.let { it } ?: ""

    /**
     * Returns the whole formatted value, or one part of it chosen by component; unknown components
     * also get the whole value.
     */
    private fun getValueWithComponent(component: String?, dateValue: DateValue?): String? {
        return if (dateValue == null) {
            ""
        } else if (TextUtils.isEmpty(component)) {
            dateValue.setFormat(format).get()
        } else {
            // Despite its name, this holds the formatted text. The year, month and day branches
            // cut fixed character positions from it, so they assume a text laid out as four-digit
            // year, dash, two-digit month, dash, two-digit day. A shorter text throws
            // StringIndexOutOfBoundsException.
            val calendar = dateValue.setFormat(format).text
            when (component) {
                "rangetext" -> {
                    // For a week unit, rangetext gives the Monday-to-Sunday span that contains the
                    // value, always written as yyyy-MM-dd whatever the format. For example, a
                    // Wednesday gives that week's Monday, a tilde, and the Sunday six days later.
                    if ("week" == unit) {
                        val calendar = dateValue.calendar
                        // Making Monday the first day keeps the DAY_OF_WEEK set below inside the
                        // Monday-first week, so a Sunday maps back to the Monday before it, not
                        // ahead.
                        calendar.firstDayOfWeek = Calendar.MONDAY
                        val mondayCal = calendar.clone() as Calendar
                        mondayCal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
                        val sundayCal = mondayCal.clone() as Calendar
                        sundayCal.add(Calendar.DAY_OF_YEAR, 6)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val start = sdf.format(mondayCal.time)
                        val end = sdf.format(sundayCal.time)
                        "$start~$end"
                    } else {
                        dateValue.setFormat(format).get()
                    }
                }
                "text" -> {
                    dateValue.setFormat(format).text
                }
                "year" -> {
                    calendar!!.substring(0, 4)
                }
                "month" -> {
                    val thisMonth: String = calendar!!.substring(5, 7)
                    // Drops a single leading zero, so "03" becomes "3" while "12" stays as it is;
                    // the day branch does the same.
                    if (thisMonth.startsWith("0")) {
                        thisMonth.substring(1, thisMonth.length)
                    } else thisMonth
                }
                "day" -> {
                    val thisDay: String = calendar!!.substring(8, 10)
                    if (thisDay.startsWith("0")) {
                        thisDay.substring(1, thisDay.length)
                    } else thisDay
                }
                else -> dateValue.setFormat(format).get()
            }
        }
    }

    /**
     * Tells the framework to run ctrlConstraintCheck when the value changes.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion = ConstraintCheckOccasion.VALUE_CHANGE

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // A local copy keeps the smart casts below stable, even if the field changes during the
        // check.
        val selectValue = this.selectValue
        // 是否有值
        val isValueExist = selectValue != null
        // 是否必填：
        if (isRequired() && (!isValueExist)) {
            return ValidateResult(false, "${getTitle()}${translate("是必填项")}")
        }
        // 最小值
        if (arrayOf(minTime, selectValue, selectValue).all { it != null && !isEmptyStr(it) }) {
            if (selectValue!!.before(minTime) && !selectValue.equalsDateValue(minTime)) {
                return ValidateResult(false, "${translate("所选日期不能小于")}${minTime!!.text}")
            }
        }
        // 最大值
        if (arrayOf(maxTime, selectValue, selectValue).all { it != null && !isEmptyStr(it) }) {
            // Mirrors the lower-bound check: a value equal to maxTime passes, and a later one
            // fails.
            if (maxTime!!.before(selectValue) && !selectValue!!.equalsDateValue(maxTime)) {
                return ValidateResult(false, "${translate("所选日期不能大于")}${maxTime!!.text}")
            }
        }
        return ValidateResult(true, "")
    }

    /**
     * With no view attached, nothing is cached, so the same result is applied once a view exists.
     * A null or blank message becomes "" before the comparison. A result equal to the last one
     * sent is dropped, which avoids a repeated refresh and layout pass.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        val view = behavior ?: return
        val normalized = if (msg.isNullOrBlank()) "" else msg
        if (lastCheckResultIsLegal == isLegal && lastCheckResultMsg == normalized) {
            return
        }
        lastCheckResultIsLegal = isLegal
        lastCheckResultMsg = normalized
        view.refreshViewAfterValidate(isLegal, normalized)
        // Requests a layout pass after the view shows a new validation result.
        scheduleMarkYogaDirty()
    }

    /**
     * The title is read from the view's title view, which gives null when the view is not a
     * FormDatePickerView; other keys go to the superclass.
     */
    override fun getProperty(propertyName: String?): String? {
        return if ("title" == propertyName) {
            (behavior as? FormDatePickerView)?.titleView?.title
        } else super.getProperty(propertyName)
    }

    override fun setProperty(key: String?, value: String?) {
        // The superclass stores every key first; title, titlecolor and color are then also applied
        // to the view directly.
        super.setProperty(key, value)
        when (key) {
            "title" -> {
                setTitle(value)
            }
            "titlecolor" -> {
                setTitlecolor(value)
            }
            "color" -> {
                (behavior as? FormDatePickerView)?.setContentTextColor(value)
            }

            else -> {}
        }
    }


    private fun setTitle(title: String?) {
        (behavior as? FormDatePickerView)?.setTitle(title ?: "")
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormDatePickerView)?.setTitlecolor(titlecolor)
    }

    // 把 year(n)、month(n) 等相对时间表达式解析为 DateValue
    private fun parseLimitTime(time: String?): DateValue? {
        if (TextUtils.isEmpty(time)) {
            return null
        }
        try {
            val replace = time!!.replace(" ".toRegex(), "")
            var unit: String? = null
            var valueIndexStr: String? = replace
            if (replace.startsWith("year(")) {
                unit = DateUnit.Year.value
                valueIndexStr = replace.substring("year(".length, replace.length - 1)
            }
            if (replace.startsWith("month(")) {
                unit = DateUnit.Month.value
                valueIndexStr = replace.substring("month(".length, replace.length - 1)
            }
            if (replace.startsWith("day(")) {
                unit = DateUnit.Day.value
                valueIndexStr = replace.substring("day(".length, replace.length - 1)
            }
            if (replace.startsWith("hour(")) {
                unit = DateUnit.Hour.value
                valueIndexStr = replace.substring("hour(".length, replace.length - 1)
            }
            if (replace.startsWith("minute(")) {
                unit = DateUnit.Minute.value
                valueIndexStr = replace.substring("minute(".length, replace.length - 1)
            }
            if (replace.startsWith("second(")) {
                unit = DateUnit.Second.value
                valueIndexStr = replace.substring("second(".length, replace.length - 1)
            }
            if (replace.startsWith("week(")) {
                unit = DateUnit.Week.value
                valueIndexStr = replace.substring("week(".length, replace.length - 1)
            }
            val valueIndex = SafeParser.safeToInt(valueIndexStr)
            val timeStampWithCurTime = DateUtil.getTimeStampWithCurTime(
                TrueTimeService.getTime(),
                unit,
                valueIndex
            )
            val dateValue = DateValue(timeStampWithCurTime)
            dateValue.setFormat(format)
            return dateValue
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Evaluates the expression. When the result is JSON object text whose raw text contains
     * "start", a non-empty primitive start field replaces it, so {"start":"A","end":"B"} gives
     * "A". Otherwise the evaluated text is returned as it is. Malformed text wrapped in braces
     * throws from JsonParser, and nothing here catches it.
     */
    private fun getParseExpression(expression: String?): String? {
        // 可能是 时间组件 / 字符串
        var timestamp = LogicExpressionParser.parseAndValuateExpression(expression)
        if (timestamp != null && timestamp.startsWith("{") && timestamp.endsWith("}")) {
            val jsonArrayTmp = JsonParser.parseString(timestamp).asJsonObject
            if (timestamp.contains("start")) {
                val startTmp = jsonArrayTmp["start"]?.takeIf { it.isJsonPrimitive }?.asString
                if (!TextUtils.isEmpty(startTmp)) {
                    timestamp = startTmp
                }
            }
        }
        return timestamp
    }

    /**
     *  计算最小值
     *
     * @param start 起始时间， year(1), month(1),week(1),day(1), hour(1),...
     * @param time 时间戳
     * @return 时间戳字符串
     */
    fun getminTime(start: String?, time: String?): String {
        // Works in the device's default time zone and keeps the time of day. The non-null
        // assertions throw if either argument is null, and toLong throws if time is not numeric.
        val cal = Calendar.getInstance()
        val date = Date(time!!.toLong())
        // A week bound moves to the Monday of its Monday-first week; for example, a Thursday moves
        // back three days.
        return if (start!!.startsWith("week(")) {
            cal.firstDayOfWeek = Calendar.MONDAY
            cal.time = date
            cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek
            cal.time.time.toString()
        } else if (start.startsWith("month(")) {
            cal.time = date
            // Sets year, month and day together, with the day set to 1, giving the first day of
            // the same month.
            cal[cal[Calendar.YEAR], cal[Calendar.MONTH]] = 1
            cal.time.time.toString()
        } else if (start.startsWith("year(")) {
            cal.time = date
            cal[Calendar.MONTH] = Calendar.JANUARY
            cal[Calendar.DAY_OF_MONTH] = 1
            cal.time.time.toString()
        } else{
            // Bounds without a week, month or year prefix, such as day or hour bounds, keep the
            // evaluated timestamp unchanged.
            time
        }
    }

    /**
     *  计算最大值
     * @param end  结束时间， year(-1), month(-1),week(-1),day(-1), hour(-1),...
     * @param time 时间戳
     * @return 时间戳字符串
     */
    fun getmaxTime(end:String?, time: String?): String {
        // Mirrors getminTime but widens the bound to the end of the period, keeping the time of
        // day.
        val cal = Calendar.getInstance()
        val date = Date(time!!.toLong())
        return  if (end!!.startsWith("week(")) {
                    cal.firstDayOfWeek = Calendar.MONDAY
                    cal.time = date
                    cal[Calendar.DAY_OF_WEEK] = cal.firstDayOfWeek + 6
                    cal.time.time.toString()
                } else if (end.startsWith("month(")) {
                    cal.time = date
                    // After moving to day 1, rolling DATE by -1 wraps inside the same month to its
                    // last day. In a 30-day month this gives day 30, and the month does not
                    // change.
                    cal[cal[Calendar.YEAR], cal[Calendar.MONTH]] = 1
                    cal.roll(Calendar.DATE, -1)
                    cal.time.time.toString()
                } else if (end.startsWith("year(")) {
                    cal.time = date
                    // A year bound moves to December 31 of the same year.
                    cal[Calendar.MONTH] = Calendar.DECEMBER
                    cal[Calendar.DAY_OF_MONTH] = 31
                    cal.time.time.toString()
                } else {
                    time
                }
    }


    override var filterItemType: FilterItemType = FilterItemType.MIN_LARGE

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

}
