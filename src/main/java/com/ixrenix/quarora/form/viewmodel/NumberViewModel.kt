/*
 * Runs a numeric form field: setModel copies bounds, unit and value out of a FormNumberBean,
 * initView builds a FormNumberView, and viewDidLoad sets that view up with input filters, parsed
 * bounds and a typing callback. setModel must come first, since getModel casts the stored model on
 * every use. Values written from outside pass through updateValue into updateView, which routes by
 * component name and then re-validates, while fetchValue reads the same fields back. Typed text
 * lands in textValue and reaches valueDidChange either at once or after a debounce on a Handler.
 * checkInputText and generateErrorMsg apply and describe the range, sign and decimal-place rules.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.quarora.form.model.FormNumberBean
import com.ixrenix.quarora.widget.form.FormNumberView
import java.math.BigDecimal

/**
 * 数字ViewModel
 */
class NumberViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, TextContentCtrl, BluePrintContentProtocol, FilterContentCtrl {

    /**
     * Bounds are kept as strings, and an empty or null value means that side is unbounded; max and
     * min serve only as fallbacks in viewDidLoad.
     */
    private var lowerLimit: String? = null
    private var upperLimit: String? = null
    private var max: String? = null
    private var min: String? = null
    private var unit: String? = null
    override var textValue: String? = null
    override var fontSize: Int = 14
    override var alignment: TextAlign = TextAlign.Left
    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL
    /**
     * Created on first use; a no-argument Handler binds to the Looper of the thread that creates
     * it, which here is the thread that delivers the first debounced text change.
     */
    private val debounceHandler by lazy { Handler() }
    /**
     * Holds the pending delayed valueDidChange so the next keystroke can cancel it before posting
     * a new one.
     */
    private var debounceRunnable: Runnable? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // Throws ClassCastException for any other bean type; after the cast the following reads go
        // through the smart-cast model.
        model as FormNumberBean
        lowerLimit = model.lowerLimit
        upperLimit = model.upperLimit
        max = model.max
        min = model.min
        unit = model.unit
        // Seeded from the model once, after which this view model owns the current text.
        textValue = getModel().value
    }

    private fun getModel(): FormNumberBean = model as FormNumberBean

    override fun initView(context: Context): FormViewBehavior<*> {
        // Depends on setModel having run, because getModel casts model.
        return FormNumberView(context, mode, 0, getModel() as ViewBean)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Example: upperLimit null and max "100" gives "100"; when both are empty it becomes ""
        // and validation skips the upper check.
        if (TextUtils.isEmpty(upperLimit)) {
            upperLimit = if (TextUtils.isEmpty(max)) "" else max!!
        }
        if (TextUtils.isEmpty(lowerLimit)) {
            lowerLimit = if (TextUtils.isEmpty(min)) "" else min!!
        }
        val inputFilterDecimal = InputFilterDecimal(getModel().decimalDigits, getModel().thousandsSeparators ?: "1", getModel().minus)
        val inputFilterSpecialcha = InputFilterSpecialcha(getModel().minus)
        // Android applies filters in array order and feeds each one the previous one's output, so
        // minus normalisation runs before the special-character check.
        val filterArray = arrayOf(inputFilterDecimal, inputFilterSpecialcha)
        (formViewBehavior as? FormNumberView)?.let { view ->
            view.setPlaceholder(if (isReadonly) "" else if (placeholder.isNullOrEmpty()) "请输入" else placeholder)
            view.setRequired(isRequired)
            view.setReadonly(isReadonly)
            view.setTitle(title)
            view.setFilters(filterArray)
            view.setFontSize(getModel().fontSize.toFloat())
            // 65535 marks "any number of decimals" and is also the fallback passed to safeToInt;
            // for example "2" gives 2.
            view.decimalDigits = if (getModel().decimalDigits != null && !getModel().decimalDigits.isNullOrBlank())
                SafeParser.safeToInt(getModel().decimalDigits, 65535) else 65535
            view.canInputMinus = getModel().minus == "1"
            view.isThousandSeparators = getModel().thousandsSeparators == "1"
            // An empty or unparsable bound becomes an infinity, so the view places no limit on
            // that side.
            view.lowerLimit = SafeParser.safeToDouble(lowerLimit, Double.NEGATIVE_INFINITY)
            view.upperLimit = SafeParser.safeToDouble(upperLimit, Double.POSITIVE_INFINITY)
            view.setUnit(unit)
            view.textAlign = getModel().textAlign ?: ""
            view.canAdd = getModel().addable == "1"
            view.addCount = SafeParser.safeToDouble(getModel().addCount, 1.0)
            view.viewObservable = this
            view.callback = getCallback()
            // Refresh comes last so the initial text is drawn with every setting above already
            // applied.
            view.refresh(FormViewData(textValue))
        }
    }

    /**
     * A null mixture or component falls to the else branch of updateView, so the value becomes the
     * field text.
     */
    override fun updateValue(value: Any?, setterMixture: SetterPropertyMixture?) {
        val component = setterMixture?.component ?: ""
        val valueString = value?.toString() ?: ""
        updateView(component, valueString)
    }

    override fun fetchValue(getterMixture: GetterPropertyMixture?): String? {
        val component = getterMixture?.component ?: ""
        return packUpValue(component)
    }

    /**
     * Validation runs whenever the value changes, not only on submit.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * The default check (such as required) decides first; empty text then passes, so an optional
     * empty field is never flagged by the numeric rules.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var result = defaultCtrlConstraintCheck(context)
        if (!result.isTrue) {
            return result
        }
        // 限定 明确要求是否必填 这里的校验 不要影响正常规则校验的结果
        if (TextUtils.isEmpty(textValue)) {
            return result
        }
        // Example: lowerLimit "0", upperLimit "10", text "12.5" fails, and the message comes from
        // generateErrorMsg.
        result = if (!checkInputText(textValue)) {
            ValidateResult(false, generateErrorMsg())
        } else {
            ValidateResult.right()
        }
        return result
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior ?: return
        // In grid and basic modes messages are translated, and any message containing "是必填项" is
        // shortened to "必填项"; other modes show msg unchanged.
        val message = if (mode == "grid" || mode == "basic") {
            if (msg != null && msg.contains("是必填项")) {
                translate("必填项")
            } else msg?.let { translate(it) }
        } else msg
        behavior?.refreshViewAfterValidate(isLegal, message)
    }

    override fun setProperty(name: String, value: String) {
        super.setProperty(name, value)
        // Only these lowercase names are handled here; every other name goes to super alone.
        when (name) {
            "lowerlimit", "min" -> setLowerLimit(value)
            "upperlimit", "max" -> setUpperLimit(value)
            "unit" -> setUnit(value)
            "title" -> setTitle(value)
            "titlecolor" -> setTitlecolor(value)
        }
    }

    private fun setTitle(title: String) {
        (behavior as? FormNumberView)?.setTitle(title)
    }

    override fun getProperty(name: String): String? {
        // Read from the view, so the result is null before a FormNumberView is attached.
        if (name == "title") return (behavior as? FormNumberView)?.titleText
        return super.getProperty(name)
    }

    override fun printContent(maxCount: Int): List<BluePrintContent> {
        return mutableListOf<BluePrintContent>().apply {
            // Produces one "title : value" line and ignores maxCount.
            add(BluePrintTextContent("${model.title} : ${textValue ?: ""}", 0))
        }
    }

    /**
     * Bound and unit changes also re-run validation, so existing text is flagged at once under new
     * limits.
     */
    private fun updateView(component: String, valueString: String) {
        when (component) {
            "lowerlimit", "min" -> setLowerLimit(valueString)
            "upperlimit", "max" -> setUpperLimit(valueString)
            "unit" -> setUnit(valueString)
            else -> {
                // Only the value branch redraws the text; the bound setters push their new numbers
                // to the view directly.
                textValue = valueString
                behavior?.refresh(FormViewData(textValue))
            }
        }
        val res = ctrlConstraintCheck(null)
        setCheckResult(res.isTrue, res.message)
    }

    /**
     * Mirrors updateView's routing; the value path returns "" instead of null.
     */
    private fun packUpValue(component: String): String? {
        return when (component) {
            "lowerlimit", "min" -> lowerLimit
            "upperlimit", "max" -> upperLimit
            "unit" -> unit
            else -> textValue ?: ""
        }
    }

    /**
     * 标题颜色
     */
    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormNumberView)?.setTitlecolor(titlecolor)
    }

    /**
     * 设置单位显示
     */
    private fun setUnit(unit: String?) {

        // Stored even before a view exists, so viewDidLoad shows it later.
        this.unit = unit
        (behavior as? FormNumberView)?.setUnit(unit)
    }

    private fun setUpperLimit(upperlimit: String?) {
        // The raw string is kept for BigDecimal checks and messages, while the view gets the
        // parsed double.
        upperLimit = upperlimit
        (behavior as? FormNumberView)?.upperLimit = SafeParser.safeToDouble(upperLimit, Double.POSITIVE_INFINITY)
    }

    private fun setLowerLimit(lowerlimit: String?) {
        lowerLimit = lowerlimit
        (behavior as? FormNumberView)?.lowerLimit = SafeParser.safeToDouble(lowerLimit, Double.NEGATIVE_INFINITY)
    }

    /**
     * Both bounds are inclusive. Empty text is checked as 0, though ctrlConstraintCheck never
     * passes empty text here.
     */
    private fun checkInputText(strValue: String?): Boolean {
        var rightValue = true
        return try {
            // Non-numeric text makes BigDecimal throw, which leads to the catch branch.
            val value = if (TextUtils.isEmpty(strValue)) BigDecimal(0) else BigDecimal(strValue)
            // 比上限小，比下限大
            rightValue = if (!TextUtils.isEmpty(lowerLimit)) !(value < BigDecimal(lowerLimit)) else true
            if (!TextUtils.isEmpty(upperLimit) && value > BigDecimal(upperLimit)) {
                rightValue = false
            }
            //不允许负数时不能输入负号
            if (getModel().minus != null && getModel().minus == "0") {
                if (strValue != null && strValue.contains("-")) {
                    rightValue = false
                }
            }
            //小数位
            if (getModel().decimalDigits != null && strValue != null && strValue.contains(".")) {
                val decimalDigits = if (getModel().decimalDigits != null && !getModel().decimalDigits.isNullOrBlank())
                    SafeParser.safeToInt(getModel().decimalDigits, 65535) else 65535
                val strSorce = strValue.substring(strValue.indexOf("."))
                val strSourceNum = strSorce.replace(".", "")
                if (decimalDigits != 65535 && strSourceNum.length > decimalDigits) {
                    return false
                }
            }
            rightValue
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            strValue?.toBigDecimalOrNull() != null && rightValue
        }
    }

    private fun generateErrorMsg(): String {
        // Example before translation, grid mode, min "0", max "10", decimalDigits "2", minus "0":
        // "要求" + "非负" + "0～10" + "的" + "2位小数".
        val noTip = mode == "basic" || mode == "grid"
        val errorMsg = if (noTip) translate("要求") else translate("要求输入")
        val sb = StringBuilder(errorMsg)
        if (getModel().minus != null && getModel().minus == "0") {
            sb.append(translate("非负"))
        }

        var hasRangeTip = false
        when {
            // The "～" range form is used only in the compact modes when both bounds are set;
            // otherwise each present bound is appended on its own.
            noTip && !lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank() -> {
                sb.append(lowerLimit + "～" + upperLimit)
                hasRangeTip = true
            }

            else -> {
                if (!lowerLimit.isNullOrBlank()) {
                    sb.append(if (noTip) "≥$lowerLimit" else translate("最小值为${lowerLimit!!}"))
                    hasRangeTip = true
                }
                if (!upperLimit.isNullOrBlank()) {
                    sb.append(if (noTip) "≤$upperLimit" else translate("最大值为${upperLimit!!}"))
                    hasRangeTip = true
                }
            }
        }// 提示范围

        if (hasRangeTip) {
            sb.append(translate("的"))
        } // 范围加上 “的”

        val decimalDigits = if (getModel().decimalDigits == null || getModel().decimalDigits.isNullOrBlank()) 65535
        else SafeParser.safeToInt(getModel().decimalDigits, 65535) // 这里的默认值也定为 65535, 表示输入任意位小数都行
        // The "\\(var)" token in the translated template is replaced with the digit count.
        val decimalStr = translate("\\(var)位小数")
        // Both 0 and the 65535 sentinel produce the plain "数字" wording.
        sb.append(if (decimalDigits == 0 || decimalDigits == 65535) translate("数字") else decimalStr.replace("\\(var)", decimalDigits.toString())) // 0 或者 65535 的时候就只输入“数字”

        return sb.toString()
    }

    /**
     * 输入框相应及失焦事件
     */
    private fun getCallback(): TextInputCallback {
        // Connects typing to the form lifecycle: valueWillChange fires before textValue is
        // updated, and valueDidChange after.
        return object : TextInputCallback {
            override fun textDidChange(text: String?) {
                valueWillChange()
                textValue = text ?: ""
                // "0" means no debounce; any other value is parsed as a delay for postDelayed,
                // which takes milliseconds.
                if (getModel().debounceInterval == "0") {
                    valueDidChange()
                } else {
                    val debounceIntervalValue = SafeParser.safeToLong(getModel().debounceInterval)
                    // Each change cancels the pending delayed call, so valueDidChange runs once
                    // after typing pauses for the delay. Calls whose activity is gone or finishing
                    // are skipped.
                    debounceRunnable?.let { debounceHandler.removeCallbacks(it) }
                    debounceRunnable = Runnable {
                        if (activity != null && !activity!!.isDestroyed && !activity!!.isFinishing)
                            valueDidChange()
                    }.also { debounceHandler.postDelayed(it, debounceIntervalValue) }
                }
            }

            override fun textInputDidEndEdit(text: String?, hasFocus: Boolean) {
                if (!hasFocus) {
                    // Runs the "onblur" event only when focus is lost, not when it is gained.
                    execEvent2(getEvent("onblur"))
                }
            }
        }
    }

    /**
     * Normalises keystrokes: a leading "." becomes "0.", a full-width minus becomes "-", a leading
     * minus is dropped when minus is "0", and digits are blocked once the fraction part is full
     * and the cursor sits after the dot.
     */
    private inner class InputFilterDecimal(
            decimal: String?,
            thousandsSeparators: String,
            minus: String?
    ) : InputFilter {
        /**
         * Defaults apply when decimal is null or empty. If toInt throws, init stops before the
         * assignments, so minus stays "" and matches neither "0" nor "1".
         */
        private var decimaldigits = 65535
        private var thousandsSeparators = "1"
        private var minus: String? = ""

        override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
        ): CharSequence? {
            // Trimmed, so a " ." typed as one chunk still counts as a bare point.
            val isOnlyHasPoint = source.toString().trim() == "."
            val isOnlyHasMinus = source.toString().trim() == "-"
            val isOnlyHasMinusCHINESE = source.toString().trim() == "－"
            // Applies only to the first character typed into an empty field.
            if (dest.isEmpty()) {
                //第一个输入框输入“.”，自动在前面加0
                if (isOnlyHasPoint) {
                    // With 0 allowed decimals, a leading point is dropped.
                    return if (decimaldigits == 0) "" else "0."
                }
                //不能输入负数
                if (minus != null && minus == "0") {
                    if (isOnlyHasMinus || isOnlyHasMinusCHINESE) {
                        return ""
                    }
                }
                //第一个输入框输入负号，统一转换为“-”
                if (minus != null && minus == "1") {
                    if (isOnlyHasMinus || isOnlyHasMinusCHINESE) {
                        return "-"
                    }
                }
            }
            //其余情况输入的负号也统一转换为“-”
            val dotPos = dest.toString().split("\\.".toRegex()).toTypedArray()
            //已经有“.”的情况
            if (dotPos.size > 1) {
                //判断当前小数点位数，是否已经超过了上限，如果超过上限，就不进行输入
                if (dotPos[1].length >= decimaldigits) {
                    //如果光标位置是在小数位，则不让输入
                    if (dotPos[0].length < dstart) {
                        // Example: dest "1.23", 2 decimals, dstart 4: "1" has length 1 < 4, so
                        // input is rejected; at dstart 0 an integer digit is still allowed.
                        return ""
                    }
                }
            } else if (isOnlyHasPoint && decimaldigits == 0) {
                // No existing dot, and decimals disabled, so the first point is dropped.
                return ""
            }
            // Minus signs past the first character are only normalised here; the next filter
            // decides whether they are allowed.
            return if (isOnlyHasMinus || isOnlyHasMinusCHINESE) {
                "-"
            } else source
        }

        init {
            try {
                if (decimal != null && decimal != "") {
                    decimaldigits = decimal.toInt()
                }
                this.minus = minus
                this.thousandsSeparators = thousandsSeparators
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }
    }


    /**
     * Second filter: drops "+" and drops any minus unless minus is "1". Returning null keeps the
     * source unchanged under the InputFilter contract.
     */
    private inner class InputFilterSpecialcha(private var minus: String?) : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            if (!TextUtils.isEmpty(source)) {
                val spannableString = SpannableString(source)
                val length = spannableString.length
                val sourceSpans = spannableString.getSpans(0, length, Any::class.java)
                if (sourceSpans != null) {
                    var isOnlyHasMinus = source.toString().trim() == "-"
                    val isOnlyHasMinusCHINESE = source.toString().trim() == "－"
                    if (isOnlyHasMinus || isOnlyHasMinusCHINESE) {
                        isOnlyHasMinus = true
                    }
                    // Unlike the minus checks, "+" is compared untrimmed.
                    val isOnlyHasAdd = source.toString() == "+"
                    if (isOnlyHasAdd) {
                        return ""
                    }
                    if (isOnlyHasMinus) {
                        if (minus != null && minus == "1") {
                            return "-"
                        }
                        // Example: minus "0" or null with input "－" returns "", so the sign is
                        // removed.
                        return ""
                    }
                    return null
                }
            }
            return null
        }
    }
}
