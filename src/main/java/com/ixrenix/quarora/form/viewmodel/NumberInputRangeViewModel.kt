/*
 * Holds a numeric range as two strings, a max and a min, plus optional lower and upper limits and
 * a unit. setModel copies the limits and unit from the bean. initView picks a calliper or
 * plain-input widget from displayStyle, and viewDidLoad configures it and installs a listener that
 * writes the widget's edits back into maxValue and minValue. External writes arrive through
 * updateValue or setProperty, and reads go through fetchValue, which returns one part or a JSON
 * object with "max" and "min" keys. ctrlConstraintCheck runs on value change and after each
 * updateValue, and setCheckResult pushes its result to the widget.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.InputFilter
import android.text.Spanned

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.form.model.NumberInputRangeBean
import com.ixrenix.quarora.widget.form.NumberInputRangeCalliperView
import com.ixrenix.quarora.widget.form.NumberInputRangeInputView
import com.ixrenix.quarora.widget.form.OnNumberInputRangeChangeListener

import java.math.BigDecimal

class NumberInputRangeViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    FilterContentCtrl {
    companion object {
        /**
         * Fallback digit count for the input widget, the filter and the error message;
         * generateErrorMsg treats it like 0 and asks for an integer.
         */
        private const val MAX_VALUE = 65535

        /**
         * Fixed character limit handed to the plain-input widget's setMaxLength.
         */
        private const val DefaultValue_MaxLength = 100
    }

    /**
     * Null until the widget, setProperty, updateValue or the calliper defaulting sets it; the
     * listener stores "" for a cleared side, and the isNullOrEmpty checks treat null and "" alike.
     */
    private var maxValue: String? = null
    private var minValue: String? = null
    /**
     * Set from the model and later through setProperty or updateValue, whose setters also forward
     * the new limit to the widget.
     */
    private var upperLimit: String? = null
    private var lowerLimit: String? = null
    private var unit: String? = null

    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast throws ClassCastException for any other bean type; maxValue and minValue are not
     * read from the model here.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        (model as NumberInputRangeBean).run {
            this@NumberInputRangeViewModel.upperLimit = model.upperLimit
            this@NumberInputRangeViewModel.lowerLimit = model.lowerLimit
            this@NumberInputRangeViewModel.unit = model.unit
        }
    }

    /**
     * Re-casts on every read, so each use assumes setModel ran with a NumberInputRangeBean.
     */
    private val numberModel: NumberInputRangeBean
        get() = model as NumberInputRangeBean

    override fun initView(context: Context): FormViewBehavior<*> {
        // Only the exact string "calliper" selects the calliper widget; any other displayStyle,
        // including null, gets the input widget.
        return if (numberModel.displayStyle == "calliper") {
            NumberInputRangeCalliperView(context, this.mode, this.model as ViewBean)
        } else {
            NumberInputRangeInputView(context, this.mode, this.model as ViewBean)
        }
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Key "max" writes maxValue and any other key writes minValue, with null stored as "".
        // Only edits with fromModel false are bracketed by valueWillChange and valueDidChange.
        val onValueChangeListener = OnNumberInputRangeChangeListener { value, key, fromModel ->
            if (!fromModel) valueWillChange()
            if ("max" == key) {
                maxValue = if (value == null) "" else value.toString()
            } else {
                minValue = if (value == null) "" else value.toString()
            }
            if (!fromModel) valueDidChange()
        }
        if (formViewBehavior is NumberInputRangeCalliperView) {
            formViewBehavior.setRequire(this.isRequired())
            formViewBehavior.setTitle(title)
            formViewBehavior.setReadonly(this.isReadonly())
            formViewBehavior.setBackgroundColor(ColorUtil.parseColor(backGroundColor, -1))
            formViewBehavior.setUnit(unit ?: "")
            formViewBehavior.setLowerLimit(lowerLimit ?: "")
            formViewBehavior.setUpperLimit(upperLimit ?: "")
            // Blank or "0" gives 0; anything else is parsed without the MAX_VALUE fallback that
            // the input branch passes.
            formViewBehavior.setDecimalDigits(
                if (numberModel.decimalDigits.isNullOrBlank() || numberModel.decimalDigits == "0") {
                    0
                } else SafeParser.safeToInt(numberModel.decimalDigits)
            )
            formViewBehavior.setViewObservable(this)
            formViewBehavior.setOnValueChangeListener(onValueChangeListener)
            formViewBehavior.setText(maxValue, minValue)
        } else {
            // Any behavior that is not the calliper is cast to the input view, so another widget
            // type throws here.
            formViewBehavior as NumberInputRangeInputView
            val inputFilter = mutableListOf<InputFilter>()
            // The filter checks digits and the minus sign keystroke by keystroke, while
            // ctrlConstraintCheck checks the limits against the whole value.
            inputFilter.add(InputFilterDecimal(numberModel.decimalDigits, numberModel.minus))
            formViewBehavior.setRequire(this.isRequired())
            formViewBehavior.setTitle(title)
            formViewBehavior.setReadonly(this.isReadonly())
            formViewBehavior.setPlaceHolder(
                if (placeholder.isNullOrEmpty()) {
                    // Falls back to a translated prompt when the model gives no placeholder.
                    translate("请输入")
                } else placeholder!!
            )
            formViewBehavior.setMaxLength(DefaultValue_MaxLength)
            // An unparsable decimalDigits falls back to MAX_VALUE here.
            formViewBehavior.setDecimalDigits(SafeParser.safeToInt(numberModel.decimalDigits, MAX_VALUE))
            formViewBehavior.setMinus(numberModel.minus)
            formViewBehavior.setThousandsSeparators(numberModel.thousandsSeparators)
            formViewBehavior.setLowerLimit(lowerLimit ?: "")
            formViewBehavior.setUpperLimit(upperLimit ?: "")
            formViewBehavior.setUnit(unit ?: "")
            formViewBehavior.setFilters(inputFilter)
            formViewBehavior.setViewObservable(this)
            formViewBehavior.setOnValueChangeListener(onValueChangeListener)
            formViewBehavior.setText(maxValue, minValue)
            formViewBehavior.setOnBlurCallback(onBlurCallback)
            formViewBehavior.setTextColor(
                ColorUtil.parseColor(numberModel.color, formViewBehavior.context.getColor(R.color.text1))
            )
            formViewBehavior.setTextSize(numberModel.fontSize.transform())
            formViewBehavior.setTextWeight(numberModel.fontWeight)
        }
    }

    /**
     * The component name selects a single part; any unmatched name, including an absent one, makes
     * updateView parse value as the whole JSON pair.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateView(propertyMixture?.component.orEmpty(), value?.toString().orEmpty())
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return packUpValue(propertyMixture?.component.orEmpty())
    }

    /**
     * Does nothing until a widget is bound.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        val formViewBehavior = behavior ?: return
        formViewBehavior.refreshViewAfterValidate(isLegal, msg.orEmpty())
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * Calliper: when both limits are set, a side still null takes its limit, and this changes the
     * stored fields that fetchValue later reports. Input: the base checks run first, then a
     * required control needs both sides non-empty. Both widget types then share the numeric checks
     * below.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        when (behavior) {
            is NumberInputRangeCalliperView -> {
                if (!lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank()) {
                    maxValue = maxValue ?: upperLimit
                    minValue = minValue ?: lowerLimit
                }
            }

            is NumberInputRangeInputView -> {
                val defaultCheckResult = defaultCtrlConstraintCheck(context)
                if (!defaultCheckResult.isTrue) return defaultCheckResult
                if (this.isRequiredControl()) {
                    if (maxValue.isNullOrEmpty() || minValue.isNullOrEmpty()) {
                        return ValidateResult(false, title + translate("是必填项"))
                    }
                }
            }
        }
        // These locals shadow the fields; this.maxValue and this.minValue still refer to the raw
        // strings.
        val maxValue = SafeParser.safeToDouble(this.maxValue)
        val minValue = SafeParser.safeToDouble(this.minValue)
        // A side that parses to 0.0 skips checkInputText, so with lowerLimit "5" a max of "0"
        // still passes this step.
        val maxValueCheckResult: Boolean = if (maxValue == 0.0) true else (checkInputText(this.maxValue))
        val minValueCheckResult: Boolean = if (minValue == 0.0) true else (checkInputText(this.minValue))
        if (maxValueCheckResult && minValueCheckResult) {
            // The order of these three checks decides which message is returned. Max below min
            // fails only when max is non-zero: max "3" with min "5" fails, but max "0" with min
            // "5" passes.
            if (maxValue < minValue && maxValue != 0.0) return ValidateResult(false, "最大值不应该小于最小值")
            // Each limit is compared only when both the limit and that side are non-empty.
            if (!upperLimit.isNullOrEmpty() && !this.maxValue.isNullOrEmpty() && maxValue > SafeParser.safeToDouble(upperLimit)) return ValidateResult(
                false, "最大值不应该大于上限值"
            )
            if (!lowerLimit.isNullOrEmpty() && !this.minValue.isNullOrEmpty() && minValue < SafeParser.safeToDouble(lowerLimit)) return ValidateResult(
                false, "最小值不应该小于下限值"
            )
            return ValidateResult.right()
        }
        // Reached when either side fails checkInputText.
        return ValidateResult(false, generateErrorMsg())
    }

    /**
     * Empty text counts as 0. The result is false below lowerLimit, above upperLimit, or when
     * minus is "0" and the text contains "-". Example: lowerLimit "10", upperLimit "20", text "25"
     * sets b1 true from the lower check, then false from the upper check. On a parse exception,
     * the check returns b1 as it stood when the exception was thrown.
     */
    private fun checkInputText(text: String?): Boolean {
        var b1 = true
        try {
            val value = if (text.isNullOrEmpty()) BigDecimal(0) else BigDecimal(text)
            if (!lowerLimit.isNullOrEmpty()) b1 = value >= BigDecimal(lowerLimit!!)
            if (!upperLimit.isNullOrEmpty() && value > BigDecimal(upperLimit!!)) b1 = false
            if (numberModel.minus != null && "0" == numberModel.minus && text?.contains("-") == true) {
                return false
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return b1
    }

    /**
     * Appends translated fragments in fixed order: prefix, optional non-negative fragment, min and
     * max fragments followed by the raw limit strings, then an integer or decimal ending.
     */
    private fun generateErrorMsg(): String {
        val sb = StringBuilder(translate("要求输入"))
        if (numberModel.minus != null && numberModel.minus == "0") {
            sb.append(translate("非负"))
        }
        if (!lowerLimit.isNullOrEmpty()) {
            sb.append(translate("最小值为")).append(lowerLimit)
        }
        if (!upperLimit.isNullOrEmpty()) {
            sb.append(translate("最大值为")).append(upperLimit)
        }
        val decimalDigits = numberModel.decimalDigits.orEmpty()
        // Blank digits and MAX_VALUE both lead to the integer ending. With decimalDigits "2", the
        // decimal ending has its placeholder replaced by 2.
        val digits = if (decimalDigits.isBlank()) {
            MAX_VALUE
        } else {
            SafeParser.safeToInt(numberModel.decimalDigits, MAX_VALUE)
        }
        sb.append(
            if (digits == 0 || digits == MAX_VALUE) {
                translate("的整数")
            } else {
                // The Kotlin literal holds a backslash followed by "(var)"; the replacement runs
                // on the translated text.
                translate("的\\(var)位小数").replace("\\(var)", "$digits")
            }
        )
        return sb.toString()
    }

    /**
     * The title comes only from the input widget; a calliper widget yields null.
     */
    override fun getProperty(propertyName: String?): String? {
        return when (propertyName) {
            "title" -> (behavior as? NumberInputRangeInputView)?.titleText
            else -> super.getProperty(propertyName)
        }
    }

    /**
     * Keys are matched exactly in lowercase. "max" and "min" only change the fields, without
     * refreshing the widget or validating, unlike the same keys in updateView.
     */
    override fun setProperty(key: String, value: String) {
        super.setProperty(key, value)
        when (key) {
            "upperlimit" -> setUpperLimit(value)
            "max" -> maxValue = value
            "min" -> minValue = value
            "unit" -> setUnit(value)
            "title" -> setTitle(value)
            "lowerlimit" -> setLowerLimit(value)
            "titlecolor" -> setTitlecolor(value)
        }
    }

    /**
     * Only the input widget's title is updated; a calliper widget is left unchanged.
     */
    private fun setTitle(title: String) {
        when (val formViewBehavior = behavior) {
            is NumberInputRangeInputView -> formViewBehavior
            else -> null
        }?.setTitle(title)
    }

    /**
     * Branches on displayStyle, then still checks the behavior type, so a mismatch between the two
     * does nothing.
     */
    private fun setTitlecolor(titlecolor: String) {

        if ("calliper" == numberModel.displayStyle) {
            when (val formViewBehavior = behavior) {
                is NumberInputRangeCalliperView -> formViewBehavior
                else -> null
            }?.setTitlecolor(titlecolor)
        } else {
            when (val formViewBehavior = behavior) {
                is NumberInputRangeInputView -> formViewBehavior
                else -> null
            }?.setTitlecolor(titlecolor)
        }
    }

    /**
     * A named component sets one part. Otherwise value is parsed as JSON: {"max":"10","min":"2"}
     * sets both sides, empty input makes Gson return null and clears both, and invalid JSON is
     * printed and leaves both fields unchanged.
     */
    private fun updateView(component: String, value: String?) {
        when (component) {
            "upperlimit" -> setUpperLimit(value.orEmpty())
            "max" -> maxValue = value.orEmpty()
            "min" -> minValue = value.orEmpty()
            "unit" -> setUnit(value.orEmpty())
            "lowerlimit" -> setLowerLimit(value.orEmpty())
            else -> {
                try {
                    val json = Gson().fromJson(value.orEmpty(), JsonObject::class.java)
                    if (json != null) {
                        maxValue = JsonUtil.getJsonStr(json, "max")
                        minValue = JsonUtil.getJsonStr(json, "min")
                    } else {
                        maxValue = ""
                        minValue = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Refreshes the widget with the pair after every write, including writes to a limit or the
        // unit.
        when (val formViewBehavior = behavior) {
            is NumberInputRangeCalliperView -> formViewBehavior.setText(maxValue, minValue)
            is NumberInputRangeInputView -> formViewBehavior.setText(maxValue, minValue)
            else -> null
        }
        // Validation runs right after an external write, so the widget shows its state without
        // waiting for a user edit.
        val checkResult = ctrlConstraintCheck(null)
        setCheckResult(checkResult.isTrue, checkResult.message)
    }

    private fun packUpValue(component: String): String? {
        // Applies the same calliper defaulting as ctrlConstraintCheck before answering.
        if (behavior is NumberInputRangeCalliperView) {
            if (!lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank()) {
                maxValue = maxValue ?: upperLimit
                minValue = minValue ?: lowerLimit
            }
        }
        when (component) {
            "upperlimit" -> return upperLimit
            "max" -> return maxValue
            "min" -> return minValue
            "lowerlimit" -> return lowerLimit
        }
        // Both sides empty yields null instead of a JSON object.
        if (maxValue.isNullOrEmpty() && minValue.isNullOrEmpty()) {
            return null
        }
        // A missing side is written as "". For example, max "10" with min null packs to
        // {"max":"10","min":""}.
        val jsonMap = mutableMapOf<String, String>().apply {
            this["max"] = maxValue ?: ""
            this["min"] = minValue ?: ""
        }
        return Gson().toJson(jsonMap)
    }

    /**
     * These setters store the value and forward it to whichever widget is bound; they do not
     * validate.
     */
    private fun setUnit(unit: String) {
        this.unit = unit
        when (val formViewBehavior = behavior) {
            is NumberInputRangeCalliperView -> formViewBehavior.setUnit(unit)
            is NumberInputRangeInputView -> formViewBehavior.setUnit(unit)
            else -> null
        }
    }

    private fun setUpperLimit(upperLimit: String) {
        this.upperLimit = upperLimit
        when (val formViewBehavior = behavior) {
            is NumberInputRangeCalliperView -> formViewBehavior.setUpperLimit(upperLimit)
            is NumberInputRangeInputView -> formViewBehavior.setUpperLimit(upperLimit)
            else -> null
        }
    }

    private fun setLowerLimit(lowerLimit: String) {
        this.lowerLimit = lowerLimit
        when (val formViewBehavior = behavior) {
            is NumberInputRangeCalliperView -> formViewBehavior.setLowerLimit(lowerLimit)
            is NumberInputRangeInputView -> formViewBehavior.setLowerLimit(lowerLimit)
            else -> null
        }
    }

    override fun onViewHeightChange() {
        // Inside a filter form, the parent is marked for relayout; otherwise this control is.
        if (parentModel is FormFilterViewModel) {
            (parentModel as FormFilterViewModel).markYogaDirty()
        } else {
            this.markYogaDirty()
        }
    }

    /**
     * Forwards the input widget's blur to the configured "onblur" event; it is attached only to
     * the input widget.
     */
    private val onBlurCallback = object : NumberInputRangeInputView.OnBlurCallback {
        override fun exeOnBlurEvent() {
            this@NumberInputRangeViewModel.execEvent2(this@NumberInputRangeViewModel.getEvent("onblur"))
        }
    }

    // Limits decimal places and, when minus is "0", rejects a leading minus sign
    inner class InputFilterDecimal(decimalDigits: String?, minus: String?) : InputFilter {
        /**
         * Stays MAX_VALUE when decimalDigits cannot be parsed, which leaves the decimal count
         * effectively unlimited.
         */
        private var mDecimalDigits = MAX_VALUE
        private var minus: String? = "1"

        init {
            this.mDecimalDigits = SafeParser.safeToInt(decimalDigits, MAX_VALUE)
            this.minus = minus
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // These match only when the trimmed source is exactly "." or exactly "-", so pasted
            // multi-character text skips the first block.
            val isFirstDot = source.toString().trim { it <= ' ' } == "."
            val inputString = source.toString().trim { it <= ' ' }
            val dotIsZero = inputString == "-"
            if (dest.isEmpty()) {
                if (isFirstDot) {
                    // A "." typed into an empty field becomes "0.", or is rejected when no
                    // decimals are allowed.
                    return if (mDecimalDigits == 0) "" else "0."
                } else if (this.minus == "0" && dotIsZero) {
                    return ""
                } else if (this.minus == "1" && dotIsZero) {
                    // With minus "1" the lone "-" is kept; other minus values fall through to the
                    // digit checks.
                    return "-"
                }
            } else {
                // In a non-empty field, minus "0" rejects a lone "-" at any position.
                if (this.minus == "0" && dotIsZero) {
                    return ""
                }
            }
            // Limit 0 drops trailing empty parts, so "12." splits to ["12"] and counts as having
            // no decimal part yet.
            val destParts = dest.toString().split("\\.".toRegex(), 0)
            if (destParts.size > 1) {
                val decimalPart = destParts[1]
                val decimalCount = decimalPart.length
                // Example with 2 digits and dest "12.34": inserting at dstart 3 or later gives 2 <
                // dstart and is rejected, while dstart 0 to 2 stays in the integer part and is
                // allowed.
                if (decimalCount >= mDecimalDigits) {
                    if (destParts[0].length < dstart) {
                        return ""
                    }
                }
            } else {
                // With no dot yet and 0 digits allowed, a "." is rejected.
                if (isFirstDot && mDecimalDigits == 0) {
                    return ""
                }
            }
            // Returning source keeps the keystroke as typed.
            return source
        }
    }
}
