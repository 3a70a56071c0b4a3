/*
 * Backs a form date-range control. setModel reads the range settings from a FormDateRangeBean, and
 * viewDidLoad hands them to a NewDateRangeView, so setModel has to run first. The chosen begin and
 * end live in a two-slot array that the view's selection listener, updateValue and emptyValue
 * write, and fetchValue and ctrlConstraintCheck read. Engine values come in either as a JSON
 * object with start and end or as plain text aimed at one named component, and fetchValue returns
 * them in the same shapes. Each selection or engine update is checked for required-ness, begin/end
 * order and the min/max bounds. The original raw start and end strings are kept apart so that they
 * can be restored or reported until the user picks a range in the view.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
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
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormDateRangeBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.bean.CustomOption
import com.ixrenix.apaas.widget.bean.DefRangesOption
import com.ixrenix.apaas.widget.view.NewDateRangeView
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.DateValue

class FormNewDateRangeViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, FilterContentCtrl {

    @Expose
    private var fontsieze: String? = null

    /**
     * Slot 0 is the begin value and slot 1 is the end value, and either may be null. Every path
     * that replaces the array builds it with two slots, so index 1 is always valid.
     */
    private var selectDateValues = arrayOfNulls<DateValue>(2)
    /**
     * Bounds come from the lowerlimit and upperlimit expressions evaluated in setModel, and null
     * means no bound. Both are passed to the view and used by ctrlConstraintCheck.
     */
    private var minTime: DateValue? = null
    private var maxTime: DateValue? = null

    @Expose
    private var format: String? = null
    /**
     * Reset to false in viewDidLoad and set to true only by the view's selection listener. While
     * false, fetchValue answers "start" and "end" with the origin strings instead of the current
     * slots.
     */
    private var isValueUpdate = false

    @Expose
    private var min: String? = null

    @Expose
    private var max: String? = null

    @Expose
    private var mindiff: String? = null

    @Expose
    private var maxdiff: String? = null

    @Expose
    private var defRangesOption: List<DefRangesOption>? = null

    @Expose
    private var lowerlimit: String? = null

    @Expose
    private var upperlimit: String? = null

    @Expose
    private var displaystyle: String? = null

    @Expose
    private var customOptions: ArrayList<CustomOption>? = null

    private var color: String? = null

    @Expose
    private var unit: String? = null

    @Expose
    private var hiddenclearbtn: String? = null

    /**
     * Assigned only in setModel. Reading it earlier, as generateDateValue does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var showFormat: String

    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    /**
     * Holds the raw begin string as it last arrived: from setModel it is the parsed value's get(),
     * from JSON updates the raw "start" text, and from text updates the raw text or a numeric
     * string. emptyValue and fetchValue("start") read it.
     */
    private var originBeginDate: String = ""

    private var originEndDate: String = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The bean must be a FormDateRangeBean, or the cast below throws ClassCastException.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val dateRangeBean = model as FormDateRangeBean
        displaystyle = dateRangeBean.displayStyle
        lowerlimit = dateRangeBean.lowerLimit
        upperlimit = dateRangeBean.upperLimit
        fontsieze = dateRangeBean.fontsize
        max = dateRangeBean.max
        min = dateRangeBean.min
        color = dateRangeBean.color
        mindiff = dateRangeBean.minDiff
        maxdiff = dateRangeBean.maxDiff
        unit = dateRangeBean.unit
        // An empty configured format falls back to the unit's default from DateUnit.getFormat.
        format = if (TextUtils.isEmpty(dateRangeBean.format)) {
            DateUnit.getFormat(unit)
        } else {
            dateRangeBean.format
        }
        hiddenclearbtn = dateRangeBean.hiddenClearBtn
        showFormat = getShowFormatByUnit(unit)

        // The limit is first evaluated as an expression, and a null result means no lower bound.
        // The prefix of the raw limit text picks the parse format, so "year(...)" parses with
        // "yyyy". The get() string of that value is then wrapped again as a new DateValue.
        minTime = if (getParseExpression(lowerlimit) == null) {
            null
        } else {
            DateValue(
                DateValue(getParseExpression(lowerlimit))
                    .setFormat(getFormatByLimit(lowerlimit)).get()
            )
        }

        // Mirrors the lower bound but keeps the end string of the evaluated limit, the same
        // accessor fetchValue uses for the "end" part.
        maxTime = if (getParseExpression(upperlimit) == null) {
            null
        } else {
            DateValue(
                DateValue(getParseExpression(upperlimit))
                    .setFormat(getFormatByLimit(upperlimit)).end
            )
        }

        // The initial value is evaluated as an expression and then parsed as JSON with start and
        // end keys. If parsing fails, both slots stay null and both origin strings become empty.
        if (!TextUtils.isEmpty(dateRangeBean.value)) {
            selectDateValues = parseLocalExpressionToDateValue(getParseExpression(dateRangeBean.value), format)
            originBeginDate = selectDateValues[0]?.get() ?: ""
            originEndDate = selectDateValues[1]?.end ?: ""
        }

        // Only key and text are copied into new CustomOption objects. The field stays null when
        // the bean has no options.
        if (dateRangeBean.customOptions != null && dateRangeBean.customOptions.size > 0) {
            customOptions = ArrayList<CustomOption>()
            for (option in dateRangeBean.customOptions) {
                val customOption = CustomOption()
                customOption.key = option.key
                customOption.text = option.text
                customOptions?.add(customOption)
            }
        }

        this.defRangesOption = dateRangeBean.defRanges
    }

    /**
     * An unset hiddenclearbtn becomes "0" here, so viewDidLoad later passes true to
     * setHiddenClearBtn.
     */
    override fun initView(context: Context): FormViewBehavior<*>? {
        hiddenclearbtn = if (TextUtils.isEmpty(hiddenclearbtn)) "0" else hiddenclearbtn
        return NewDateRangeView(context, getTrueMode(), model as ViewBean?)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(behavior: FormViewBehavior<*>?) {
        super.viewDidLoad(behavior)
        // A fresh view starts with no user selection, so fetchValue goes back to reporting the
        // origin strings.
        isValueUpdate = false
        if (getViewStyle() == ViewStyle.Filter) {
            mode = "basic"
        }
        // Unit is defaulted before format because defaultFormat reads the unit.
        unit = if (TextUtils.isEmpty(unit)) DateUnit.Day.value else unit
        format = if (TextUtils.isEmpty(format)) defaultFormat() else format
        // The lower limit falls back to min and then to an empty string, so it is never null when
        // passed on with !! below. The upper limit works the same way with max.
        lowerlimit =
            if (TextUtils.isEmpty(lowerlimit)) {
                if (TextUtils.isEmpty(min)) "" else min
            } else {
                lowerlimit
            }
        upperlimit = if (TextUtils.isEmpty(upperlimit)) if (TextUtils.isEmpty(max)) "" else max else upperlimit
        (behavior as NewDateRangeView).run {
            setDisplayStyle(displaystyle)
            // format cannot be null here because defaultFormat always returns a string.
            setFormat(format!!)
            setLowerLimit(lowerlimit!!)
            setUpperLimit(upperlimit!!)
            setFontsize(fontsieze)
            setMinDiff(mindiff)
            setMaxDiff(maxdiff)
            setCustomOptions(customOptions)
            setDefRanges(defRangesOption)
            setUnit(unit)
            setHiddenClearBtn(hiddenclearbtn == "0")
            setReadonly(this@FormNewDateRangeViewModel.isReadonly)
            // 如果 hint 为空，则设置 hint 为 "请选择"
            setHint(translate(if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder))
            setTitle(this@FormNewDateRangeViewModel.title)
            setContentColor(color)
            setRequired(this@FormNewDateRangeViewModel.isRequired)
            setMaxTime(maxTime)
            setMinTime(minTime)
            // Both slots and isValueUpdate are updated before validation, so a failed range stays
            // stored. Only a passing range fires valueWillChange and valueDidChange.
            setOnDateRangeSelectListener { beginTime: DateValue?, endTime: DateValue? ->
                isValueUpdate = true
                selectDateValues[0] = beginTime
                selectDateValues[1] = endTime
                val constraintCheckResult = ctrlConstraintCheck(null)
                if (constraintCheckResult.isTrue) {
                    valueWillChange()
                    valueDidChange(true)
                }
            }
            // Always true here because every path keeps two slots. The view gets the initial range
            // before updateView runs.
            if (selectDateValues.size == 2) {
                setData(selectDateValues[0], selectDateValues[1])
            }
            updateView()
        }
    }

    /**
     * A value that is not a String arrives as null and is ignored. The check result is still
     * recomputed and pushed to the view either way.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component
        updateValue(component, value as? String)
        val constraintCheckResult = ctrlConstraintCheck(null)
        setCheckResult(constraintCheckResult.isTrue, constraintCheckResult.message)
    }

    private fun updateValue(component: String?, value: String?) {
        val componentValue = component ?: ""
        // Blank input leaves the slots and origin strings unchanged.
        if (value.isNullOrBlank()) {
            return
        }
        // Any text containing "start" or "end" takes the JSON path. If a key is missing, .asString
        // throws before any field changes, and the exception is printed and swallowed.
        if (this.isJsonValue(value)) {
            try {
                val jsonObject = Gson().fromJson(value, JsonObject::class.java)
                val newBeginDate =
                    DateValue(jsonObject.get("start").asString).setFormat(format)
                val newEndDate = DateValue(jsonObject.get("end").asString)
                newEndDate.setFormat(format)
                // Both origin strings take the raw JSON text even when the component updates only
                // one slot.
                originBeginDate = jsonObject.get("start").getAsString()
                originEndDate = jsonObject.get("end").getAsString()
                // "start" and "starttext" update only the begin slot, "end" and "endtext" update
                // only the end slot, and any other name replaces both.
                when (componentValue) {
                    "start", "starttext" -> {
                        selectDateValues[0] = newBeginDate
                        behavior?.also {
                            (behavior as NewDateRangeView).setBeginTime(newBeginDate)
                        }
                    }

                    "end", "endtext" -> {
                        selectDateValues[1] = newEndDate
                        behavior?.also {
                            (behavior as NewDateRangeView).setEndTime(newEndDate)
                        }
                    }

                    else -> {
                        selectDateValues[0] = newBeginDate
                        selectDateValues[1] = newEndDate
                        behavior?.also {
                            (behavior as NewDateRangeView).setData(newBeginDate, newEndDate)
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } else {
            try {
                val dateValue = DateValue(value).setFormat(format)
                when (componentValue) {
                    "start" -> {
                        // For "start" and "end" the origin keeps the raw text. For "starttext" and
                        // "endtext" it keeps the string form of dateValue.time.
                        originBeginDate = value
                        selectDateValues[0] = dateValue
                        behavior?.also {
                            (behavior as NewDateRangeView).setBeginTime(dateValue)
                        }
                    }

                    "end" -> {
                        originEndDate = value
                        selectDateValues[1] = dateValue
                        behavior?.also {
                            (behavior as NewDateRangeView).setEndTime(dateValue)
                        }
                    }

                    "starttext" -> {
                        originBeginDate = dateValue.time.toString()
                        selectDateValues[0] = dateValue
                        behavior?.also {
                            (behavior as NewDateRangeView).setBeginTime(dateValue)
                        }
                    }

                    "endtext" -> {
                        originEndDate = dateValue.time.toString()
                        selectDateValues[1] = dateValue
                        behavior?.also {
                            (behavior as NewDateRangeView).setEndTime(dateValue)
                        }
                    }

                    else -> {
                        // Expects text of the form "begin,end". With no comma, items[1] throws
                        // after originBeginDate has already been replaced, and both slots are left
                        // unchanged.
                        val items = value.split(",".toRegex())
                        // The origin strings become the Long that DateUtil.getLongFromTime returns
                        // for each part under the current format.
                        originBeginDate = DateUtil.getLongFromTime(items[0],format).toString()
                        originEndDate =  DateUtil.getLongFromTime(items[1],format).toString()
                        selectDateValues[0] = DateValue(items[0]).setFormat(format)
                        selectDateValues[1] = DateValue(items[1]).setFormat(format)
                        behavior?.also {
                            (behavior as NewDateRangeView).setData(
                                selectDateValues[0],
                                selectDateValues[1]
                            )
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Restores the range from the origin strings instead of clearing the slots. isValueUpdate is
     * not touched.
     */
    override fun emptyValue() {
        selectDateValues[0] = DateValue(originBeginDate)
        selectDateValues[1] = DateValue(originEndDate)
        behavior?.also {
            (behavior as NewDateRangeView).setData(selectDateValues[0], selectDateValues[1])
        }
    }

    /**
     * The base class handles the property first. Title, color and title color are then forwarded
     * to the view only when one exists, and a null color is sent as an empty string.
     */
    override fun setProperty(name: String?, value: String?) {
        super.setProperty(name, value)
        when (name) {
            "title" -> {
                setTitle(value)
            }

            "color" -> {
                (behavior as? NewDateRangeView)?.setContentColor(value ?: "")
            }

            "titlecolor" -> {
                setTitlecolor(value)
            }
        }
    }

    private fun setTitle(title: String?) {
        (behavior as? NewDateRangeView)?.setTitle(title)
    }

    override fun getProperty(name: String?): String? {
        if (name == "title") {
            // The title is read back from the view, so this returns null before a view is
            // attached.
            return (behavior as? NewDateRangeView)?.titleView?.title
        }
        return super.getProperty(name)
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? NewDateRangeView)?.setTitlecolor(titlecolor)
    }

    private fun isJsonValue(value: String): Boolean {
        // A plain substring test, so any text containing either word counts as JSON.
        return value.contains("start") || value.contains("end")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component
        return  fetchValue(component)
    }
    private fun fetchValue(component: String?): String {
        return getValueWithComponent(component)
    }

    /**
     * For a non-empty component, "text" and any unknown name return "beginStartText,endEndText". A
     * missing side is left blank, and the result is "" when both slots are null.
     */
    private fun getValueWithComponent(component: String?): String {
        if (!TextUtils.isEmpty(component)) {
            when (component) {
                "text" -> {
                    if (selectDateValues[0] == null && selectDateValues[1] == null) {
                        return ""
                    }
                    val beginValue = if (selectDateValues[0] == null) "" else selectDateValues[0]?.startText ?: ""
                    val endValue = if (selectDateValues[1] == null) "" else selectDateValues[1]?.endText ?: ""
                    return "$beginValue,$endValue"
                }
                "start" -> {
                    // Until the user picks a range in the view, this returns the origin string.
                    // After that it returns the slot's get(), and an empty slot falls through to
                    // the final "".
                    if (isValueUpdate) {
                        selectDateValues[0]?.let {
                           return it.get()?:""
                        }
                    }else{
                        return originBeginDate
                    }
                }

                "starttext" -> {
                    // The text variants ignore isValueUpdate and always read the current slot.
                    selectDateValues[0]?.let {
                        return it.startText ?: ""
                    }
                }
                "end" -> {
                    if (isValueUpdate) {
                        selectDateValues[1]?.let {
                            return  it.end ?: ""
                        }
                    }else{
                        return originEndDate
                    }
                }

                "endtext" -> {
                    selectDateValues[1]?.let {
                        return  it.endText ?: ""
                    }
                }

                else -> {
                    if (selectDateValues[0] == null && selectDateValues[1] == null) {
                        return ""
                    }
                    val beginValue = if (selectDateValues[0] == null) "" else selectDateValues[0]?.startText ?: ""
                    val endValue = if (selectDateValues[1] == null) "" else selectDateValues[1]?.endText ?: ""
                    return "$beginValue,$endValue"
                }
            }
            return "";
        }
        if (!TextUtils.isEmpty(component) && !"value".equals(component)) {
            return "";
        }
        // An empty component yields a JSON object with only the keys whose values exist. With only
        // a begin value it gives {"start":...}, and with neither it gives "".
        var result = ""
        val map: MutableMap<String, String> = HashMap<String, String>()
        selectDateValues[0]?.get()?.let { map["start"] = it };
        selectDateValues[1]?.end?.let { map["end"] = it };
        if (map.isNotEmpty()) {
            result = Gson().toJson(map)
        }
        return result;
    }

    /**
     * Always returns two slots. Both stay null on blank input or on any parse error, because the
     * slots are assigned only after both keys have been read.
     */
    private fun parseLocalExpressionToDateValue(
        localExpression: String?,
        format: String?
    ): Array<DateValue?> {
        val dateValues = arrayOfNulls<DateValue>(2)
        if (localExpression.isNullOrBlank()) {
            return dateValues
        }
        try {
            val jsonObject = Gson().fromJson(localExpression, JsonObject::class.java)
            val startDateStr = jsonObject.get("start").asString
            val endDateStr = jsonObject.get("end").asString
            val startDate = DateValue(startDateStr).setFormat(format)
            val endDate = DateValue(endDateStr).setFormat(format)
            dateValues[0] = startDate
            dateValues[1] = endDate
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return dateValues
    }

    /**
     * Strips spaces, picks the unit from the value's prefix (Day when none matches), and removes
     * the unit text, the parentheses and "le:". The rest is split on a comma into start and end
     * offsets. Those offsets give the begin of one period and the end of another relative to
     * TrueTimeService time, both formatted with showFormat. A missing second offset throws, and
     * two null slots are returned.
     */
    private fun generateDateValue(defaultValue: String?): Array<DateValue?> {
        if (TextUtils.isEmpty(defaultValue)) {
            return arrayOfNulls(2)
        }
        try {
            var value = defaultValue?.replace(" ".toRegex(), "")
            var unit: String? = DateUnit.Day.value
            when {
                value!!.startsWith(DateUnit.Year.value) -> {
                    unit = DateUnit.Year.value
                }
                value.startsWith(DateUnit.Month.value) -> {
                    unit = DateUnit.Month.value
                }
                value.startsWith(DateUnit.Day.value) -> {
                    unit = DateUnit.Day.value
                }
                value.startsWith(DateUnit.Hour.value) -> {
                    unit = DateUnit.Hour.value
                }
                value.startsWith(DateUnit.Minute.value) -> {
                    unit = DateUnit.Minute.value
                }
                value.startsWith(DateUnit.Week.value) -> {
                    unit = DateUnit.Week.value
                }
            }
            value = value.replace(unit!!, "")
                .replace("(", "")
                .replace(")", "")
                .replace("le:", "")
            val startDiff = SafeParser.safeToInt(value?.split(",".toRegex())?.get(0))
            val endDiff = SafeParser.safeToInt(value?.split(",".toRegex())?.get(1))
            val minTime = getBeginDateValue(unit, startDiff, showFormat)
            val maxTime = getEndDateValue(unit, endDiff, showFormat)
            return arrayOf(minTime, maxTime)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return arrayOfNulls(2)
    }



    /**
     * Uses the TrueTimeService clock, not the device clock, to find the begin of the unit period
     * shifted by index. The end variant below does the same with DateUtil.getEndTime.
     */
    private fun getBeginDateValue(valueUnit: String?, index: Int, format: String?): DateValue {
        val timestamp =
            DateUtil.getBeginTime(TrueTimeService.getTime(), valueUnit, index)
        val dateValue = DateValue(timestamp)
        dateValue.setFormat(format)
        return dateValue
    }

    private fun getEndDateValue(valueUnit: String?, index: Int, format: String?): DateValue {
        val timestamp =
            DateUtil.getEndTime(TrueTimeService.getTime(), valueUnit, index)
        val dateValue = DateValue(timestamp)
        dateValue.setFormat(format)
        return dateValue
    }

    /**
     * Compares without case. Year gives "yyyy", Month gives "yyyy-MM" and Minute gives "yyyy-MM-dd
     * HH:mm". Every other unit, Hour and Week included, gives "yyyy-MM-dd", unlike
     * getShowFormatByUnit, which gives Hour "yyyy-MM-dd HH".
     */
    private fun defaultFormat(): String {
        val unit = if (TextUtils.isEmpty(unit)) DateUnit.Day.value else unit
        if (unit?.equals(DateUnit.Year.value, ignoreCase = true) == true) {
            return "yyyy"
        }
        if (unit?.equals(DateUnit.Month.value, ignoreCase = true) == true) {
            return "yyyy-MM"
        } else if (!unit?.equals(DateUnit.Day.value, ignoreCase = true)!! && unit.equals(
                DateUnit.Minute.value,
                ignoreCase = true
            )
        ) {
            return "yyyy-MM-dd HH:mm"
        }
        return "yyyy-MM-dd"
    }

    //***********************************检查值约束*******************************

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Validation is tied to value changes, matching the check done in the selection listener
        // and in updateValue.
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * The first failing rule wins: a required field with a missing slot, a required field with
     * empty text, end before begin, begin before minTime, then end after maxTime. Each of the last
     * three returns as soon as its before() test holds, and it reports an error only if
     * equalsDateValue does not treat the two values as equal.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var result = ValidateResult(true, "")
        val isEmpty = selectDateValues.size != 2 || selectDateValues[0] == null || selectDateValues[1] == null
        // A range with only one side set fails only when the field is required. Otherwise it goes
        // on to the order and bound checks.
        if (isRequired && isEmpty) {
            result = ValidateResult(false, title + translate("是必填项"))
            return result
        }
        val beginDate = selectDateValues[0]
        val endDate = selectDateValues[1]
        val dateTextIsEmpty = TextUtils.isEmpty(beginDate?.textValue) || TextUtils.isEmpty(endDate?.textValue)
        if (isRequired && dateTextIsEmpty) {
            result = ValidateResult(false, title + translate("是必填项"))
            return result
        }
        if (beginDate != null && endDate != null && endDate.before(beginDate)
        ) {
            if (!endDate.equalsDateValue(beginDate)) {
                result = ValidateResult(false, translate("结束时间不能小于开始时间"))
            }
            return result
        }
        if (beginDate != null && minTime != null && beginDate.before(minTime)) {
            if (!beginDate.equalsDateValue(minTime)) {
                result = ValidateResult(false, translate("开始时间不能小于") + minTime?.text)
            }
            return result
        }
        if (endDate != null && maxTime != null && maxTime!!.before(endDate)) {
            if (!maxTime!!.equalsDateValue(endDate)) {
                result = ValidateResult(false, translate("结束时间不能大于") + maxTime?.text)
            }
            return result
        }
        return result
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing before a view is attached. After refreshing the message, the Yoga node is
        // marked dirty so the layout is measured again.
        behavior?.let {
            it.refreshViewAfterValidate(isLegal, msg)
            markYogaDirty()
        }
    }

    /**
     * Accepts forms like "month(-1)": the inner text "-1" goes to SafeParser.safeToInt and the
     * prefix picks the unit, which stays null when no prefix matches. isBegin chooses the begin or
     * the end of that period. Any exception is printed, and null is returned.
     */
    private fun parseLimitTime(inputTime: String?, isBegin: Boolean): DateValue? {
        if (TextUtils.isEmpty(inputTime)) {
            return null
        }
        try {
            var time = inputTime?.replace(" ".toRegex(), "")
            var unit: String? = null
            when {
                time!!.startsWith("year(") -> {
                    time = time.substring("year(".length, time.length - ")".length)
                    unit = DateUnit.Year.value
                }
                time.startsWith("month(") -> {
                    time = time.substring("month(".length, time.length - ")".length)
                    unit = DateUnit.Month.value
                }
                time.startsWith("day(") -> {
                    time = time.substring("day(".length, time.length - ")".length)
                    unit = DateUnit.Day.value
                }
                time.startsWith("hour(") -> {
                    time = time.substring("hour(".length, time.length - ")".length)
                    unit = DateUnit.Hour.value
                }
                time.startsWith("minute(") -> {
                    time = time.substring("minute(".length, time.length - ")".length)
                    unit = DateUnit.Minute.value
                }
                time.startsWith("week(") -> {
                    time = time.substring("week(".length, time.length - ")".length)
                    unit = DateUnit.Week.value
                }
            }
            val index = SafeParser.safeToInt(time)

            val limitTime = if (isBegin) getBeginDateValue(
                unit,
                index,
                format
            ) else getEndDateValue(unit, index, format)
            limitTime.setFormat(format)
            return limitTime
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Works on the raw limit text before evaluation, so "hour(2)" maps to "yyyy-MM-dd HH". Blank
     * text, week and unknown prefixes map to "yyyy-MM-dd".
     */
    private fun getFormatByLimit(limit: String?): String {
        if (limit.isNullOrBlank()) {
            return "yyyy-MM-dd"
        }
        val localExp = limit.replace(" ".toRegex(), "")
        if (localExp.startsWith("year")) {
            return "yyyy"
        }
        if (localExp.startsWith("month")) {
            return "yyyy-MM"
        }
        if (localExp.startsWith("day")) {
            return "yyyy-MM-dd"
        }
        if (localExp.startsWith("hour")) {
            return "yyyy-MM-dd HH"
        }
        return if (localExp.startsWith("minute")) {
            "yyyy-MM-dd HH:mm"
        } else "yyyy-MM-dd"
    }

    /**
     * Needs an exact match on the unit value, with no case folding. Second is supported here, and
     * Week and unknown units fall back to "yyyy-MM-dd".
     */
    private fun getShowFormatByUnit(unit: String?): String {
        if (TextUtils.isEmpty(unit)) {
            return "yyyy-MM-dd"
        }
        return when (unit) {
            DateUnit.Year.value -> "yyyy"
            DateUnit.Month.value -> "yyyy-MM"
            DateUnit.Day.value -> "yyyy-MM-dd"
            DateUnit.Hour.value -> "yyyy-MM-dd HH"
            DateUnit.Minute.value -> "yyyy-MM-dd HH:mm"

            DateUnit.Second.value -> "yyyy-MM-dd HH:mm:ss"
            else -> "yyyy-MM-dd"
        }
    }

    /**
     * setModel calls this for the limits and the initial value, and it treats a null result as
     * absent.
     */
    private fun getParseExpression(expression: String?): String? {
        return LogicExpressionParser.parseAndValuateExpression(expression)
    }

}
