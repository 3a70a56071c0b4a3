/*
 * Links a currency form field's FormCurrencyBean model to a FormCurrency view. setModel copies the
 * limits, unit and initial text into fields, and initView and viewDidLoad configure the view from
 * the bean; viewDidLoad also shows the current text and installs the edit callback. User edits
 * reach execValueChangeEvent, with an optional debounce, while scripted reads and writes go
 * through fetchValue and updateValue keyed by component name. Validation in ctrlConstraintCheck
 * parses textValue with BigDecimal and checks it against the sign rule and limits. setModel must
 * run before anything reads currencyModel, because that getter casts model.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.Handler
import android.text.InputFilter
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
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormCurrencyBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.CurrencyCallback
import com.ixrenix.apaas.widget.view.FormCurrency
import java.math.BigDecimal

class FormCurrencyViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    FilterContentCtrl {

    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }
    
    /**
     * These copies start from the bean in setModel. Later setProperty and updateValue calls change
     * only these fields and never write back to the bean.
     */
    private var unit: String? = null
    private var textValue: String? = null
    private var upperLimit: String? = null
    private var lowerLimit: String? = null

    /**
     * Throws ClassCastException unless the model is a FormCurrencyBean. The qualified this is
     * needed because the bean's properties have the same names as these fields.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        (model as FormCurrencyBean).apply {
            this@FormCurrencyViewModel.upperLimit = upperLimit
            this@FormCurrencyViewModel.lowerLimit = lowerLimit
            this@FormCurrencyViewModel.unit = unit
            this@FormCurrencyViewModel.textValue = value
        }
    }

    /**
     * This casts again on every read, so it fails until a FormCurrencyBean model has been set.
     */
    private val currencyModel: FormCurrencyBean
        get() {
            return model as FormCurrencyBean
        }

    override fun initView(context: Context): FormViewBehavior<*> {
        val formCurrency = FormCurrency(
            context,
            getMode(),
            0,
            model as ViewBean
        )
        formCurrency.setFilters(
            arrayOf<InputFilter>(
                InputFilterDecimal(
                    currencyModel.decimalDigits,
                    currencyModel.thousandsSeparators,
                    currencyModel.minus
                )
            )
        )
        formCurrency.setRequired(isRequired())
        formCurrency.setTitle(getTitle())
        formCurrency.setUnit(unit)
        formCurrency.setReadonly(isReadonly())
        formCurrency.viewObservable = this
        formCurrency.currencySymbol = currencyModel.getCurrencySymbol()
        // An unparsable or missing digit count falls back to 2 decimals.
        formCurrency.decimalDigits = SafeParser.safeToInt(currencyModel.decimalDigits, 2)
        // Only the exact string "1" turns on separators; "0", null or "true" leave them off.
        formCurrency.isThousandSeparators = currencyModel.thousandsSeparators == "1"
        formCurrency.setPlaceholder(getPlaceholder())
        return formCurrency
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Any other behavior type skips all setup silently.
        val formCurrency = formViewBehavior as? FormCurrency ?: return
        formCurrency.setFilters(
            arrayOf<InputFilter>(
                InputFilterDecimal(
                    currencyModel.decimalDigits,
                    currencyModel.thousandsSeparators,
                    currencyModel.minus
                )
            )
        )
        formCurrency.setRequired(isRequired())
        formCurrency.setTitle(getTitle())
        formCurrency.setUnit(unit)
        formCurrency.setReadonly(isReadonly())
        formCurrency.viewObservable = this
        formCurrency.currencySymbol = currencyModel.getCurrencySymbol()
        formCurrency.decimalDigits = SafeParser.safeToInt(currencyModel.decimalDigits, 2)
        formCurrency.isThousandSeparators = currencyModel.thousandsSeparators == "1"
        formCurrency.setPlaceholder(getPlaceholder())
        // This repeats initView's configuration so a reused view matches this model, and it also
        // sets text alignment, which initView does not.
        formCurrency.setTextAlign(currencyModel.textAlign)

        // A null textValue is shown as empty text.
        formCurrency.refresh(FormViewData(textValue ?: ""))
        formCurrency.callback = (object : CurrencyCallback {
            // Handler() with no arguments binds to the looper of the thread running viewDidLoad.
            private val handler = Handler()

            override fun onCurrencyChange(text: String) {
                // Only the exact string "0" fires at once. With "300", typing "1", "12" and "123"
                // within 300 ms gives one event carrying "123".
                if (currencyModel.debounceInterval == "0") {
                    execValueChangeEvent(text)
                    return
                }
                // Each change drops the pending call and schedules a new one with the text seen at
                // that moment, on the looper of the thread that set up the callback.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(Runnable {
                    // A delayed post can outlive the screen, so the update is dropped once the
                    // activity is gone or closing.
                    if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
                        return@Runnable
                    }
                    execValueChangeEvent(text)
                }, SafeParser.safeToLong(currencyModel.debounceInterval))
            }

            override fun exeOnBlurEvent() {
                // Blur runs the model's configured "onblur" event and bypasses the debounce.
                this@FormCurrencyViewModel.execEvent2(getEvent("onblur"))
            }
        })
    }

    /**
     * valueWillChange must run before the field changes and valueDidChange after, so listeners see
     * the old value and then the new one.
     */
    private fun execValueChangeEvent(text: String) {
        valueWillChange()
        textValue = text
        valueDidChange()
    }

    override fun onViewHeightChange() {
        val parent = parentModel
        // Inside a filter panel, the parent's layout is marked dirty instead of this control's
        // own.
        if (parent is FormFilterViewModel) {
            parent.markYogaDirty()
        } else {
            markYogaDirty()
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null mixture or component targets the main text, and a null value is stored as "".
        val component = propertyMixture?.component ?: ""
        val v = value?.toString() ?: ""
        updateView(component, v)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        // Returns the raw string, which may be null for limits that were never set.
        return packUpValue(component)
    }

    //校验时机
    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * The base check runs first and its failure wins. Empty text returns the base result
     * unchanged, so it skips the sign and limit checks.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val defaultCheckResult = this.defaultCtrlConstraintCheck(context)
        if (!defaultCheckResult.isTrue) {
            return defaultCheckResult
        }
        if (TextUtils.isEmpty(textValue)) {
            return defaultCheckResult
        }
        return if (!checkInputText(textValue)) ValidateResult(
            false,
            generateErrorMsg()
        ) else ValidateResult.right()
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing while no view is attached.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }


    override fun getProperty(propertyName: String?): String? {
        if (propertyName == "title") {
            // The title is read from the view, not the model, so it is null before the view
            // exists.
            val formCurrency = behavior as? FormCurrency
            return formCurrency?.titleView?.title
        }
        return super.getProperty(propertyName)
    }

    override fun setProperty(key: String, value: String) {
        // The base class handles the key first. Only exact lowercase keys are handled here.
        super.setProperty(key, value)

        when (key) {
            "titlecolor" -> {
                setTitlecolor(value)
            }
            "upperlimit" -> {
                setUpperLimit(value)
            }
            "unit" -> {
                setUnit(value)
            }
            "title" -> {
                setTitle(value)
            }
            "lowerlimit" -> {
                setLowerLimit(value)
            }
        }
    }

    private fun setTitle(title: String) {
        val formCurrency = behavior as? FormCurrency
        formCurrency?.setTitle(title)
    }

    private fun setTitlecolor(titlecolor: String?) {
        val formCurrency = behavior as? FormCurrency
        formCurrency?.setTitlecolor(titlecolor)
    }

    private fun updateView(component: String, value: String?) {
        // Limit updates change only the stored bound and never the displayed text.
        when (component) {
            "upperlimit" -> setUpperLimit(value ?: "")
            "lowerlimit" -> setLowerLimit(value ?: "")
            else -> {
                textValue = value
                behavior?.refresh(FormViewData(textValue))
            }
        }
        // Every update re-validates. Setting upperlimit to "100" while the text is "150" shows the
        // error at once.
        val defaultCheckResult = this.ctrlConstraintCheck(null)
        setCheckResult(defaultCheckResult.isTrue, defaultCheckResult.message)
    }

    private fun packUpValue(component: String): String? {
        return when (component) {
            "upperlimit" -> upperLimit
            "lowerlimit" -> lowerLimit
            else -> textValue
        }
    }

    private fun setUpperLimit(value: String) {
        this.upperLimit = value
    }

    private fun setLowerLimit(value: String) {
        this.lowerLimit = value
    }

    private fun setUnit(value: String) {
        this.unit = value
        if (this.behavior != null) {
            (this.behavior as FormCurrency).setUnit(value)
        }
    }

    /**
     * In filter, returning source keeps the typed text, "" rejects it, and any other value
     * replaces it.
     */
    private inner class InputFilterDecimal : InputFilter {
        private var decimalDigits: Int = 2
        private var minus: String? = ""
        private var thousandsSeparators: String = "1"

        internal constructor(decimal: String?, thousandsSeparators: String, minus: String?) {
            decimalDigits = SafeParser.safeToInt(decimal, 2)
            this.minus = minus
            this.thousandsSeparators = thousandsSeparators
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // 内容为空时，先处理首个输入的+号、小数点、负号
            if (dest.isEmpty()) {
                // A leading plus sign is never accepted.
                if (source.toString().trim { it <= ' ' } == "+") {
                    return ""
                }
                if (source.toString().trim { it <= ' ' } == ".") {
                    // A leading "." becomes "0." so the field never starts with a bare point;
                    // integer-only fields reject it.
                    return if (decimalDigits == 0) {
                        ""
                    } else {
                        "0."
                    }
                }
                // minus "0" means negatives are not allowed, so a leading "-" is rejected.
                if (minus == "0" && source.toString().trim { it <= ' ' } == "-") {
                    return ""
                }
            }
            val s = dest.toString()
            // This splits the existing text at its decimal point. One element means dest has no
            // point yet.
            val array = s.split("\\.".toRegex())
            // Without a point, only "." is checked here, and only integer-only fields reject it.
            if (array.size <= 1) {
                if (source.toString().trim { it <= ' ' } == ".") {
                    if (decimalDigits == 0) {
                        return ""
                    }
                }
                return source
            }
            // Blocks typing past the allowed fraction length. With 2 digits and dest "12.34", an
            // edit at dstart 5 is rejected (2 < 5), while one at dstart 1 in the integer part
            // passes.
            if (array[1].length >= decimalDigits && array[0].length < dstart) {
                return ""
            }
            return source
        }

    }

    /**
     * 验证输出的文字有效性
     *
     * @param strValue
     * 输入的字符串的值，为空时返回true
     */
    private fun checkInputText(strValue: String?): Boolean {
        // 如果输入的文本为空则不验证
        if (TextUtils.isEmpty(strValue)) {
            return true
        }
        // 只有小数点或+号时验证错误
        if (strValue == "." || strValue == "+") {
            return false
        }
        // Text or a limit that BigDecimal cannot parse is printed and then counted as invalid.
        try {
            var target: BigDecimal = BigDecimal(0)
            if (!TextUtils.isEmpty(strValue)) {
                target = BigDecimal(strValue)
            }
            // Sign is checked separately from the limits, so "-5" fails here even when no lower
            // limit is set.
            if (currencyModel.minus == "0" && target.signum() < 0) {
                return false
            }
            // Both bounds are inclusive, and compareTo ignores scale, so "10.00" passes a lower
            // limit of "10".
            if (!TextUtils.isEmpty(lowerLimit)
                && target.compareTo(BigDecimal(lowerLimit)) < 0
            ) {
                return false
            }
            if (!TextUtils.isEmpty(upperLimit)
                && target.compareTo(BigDecimal(upperLimit)) > 0
            ) {
                return false
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Text such as "-" or "1." that the filter lets through but BigDecimal rejects ends up
            // here as invalid.
            return false
        }
        return true
    }

    /**
     * 拼接当前控件的错误信息
     */
    private fun generateErrorMsg(): String {
        // The message is built from translated fragments in a fixed order: sign rule, minimum,
        // maximum, then decimal places.
        val msg: StringBuilder = StringBuilder(translate("要求输入"))
        if (currencyModel.minus != null
            && currencyModel.minus == "0"
        ) {

            msg.append(translate("非负"))
        }
        if (!TextUtils.isEmpty(lowerLimit)) {
            msg.append(translate("最小值为")).append(lowerLimit)
        }
        if (!TextUtils.isEmpty(upperLimit)) {
            msg.append(translate("最大值为")).append(upperLimit)
        }
        if (!TextUtils.isEmpty(currencyModel.decimalDigits)) {
            val decimalInt: Int =
                SafeParser.safeToInt(currencyModel.decimalDigits, 2)

            // The "\\(var)" placeholder is replaced with the digit count, and 0 digits uses the
            // integer wording instead.
            val tip = translate("的\\(var)位小数");
            msg.append(
                if (decimalInt == 0) translate("的整数") else tip.replace(
                    "\\(var)",
                    decimalInt.toString()
                )
            );

        } else {
            // A missing digit count is described as 2 places, matching the default used by the
            // filter and the view.
            msg.append(translate("的\\(var)位小数").replace("\\(var)", "2"))
        }
        return msg.toString()
    }


}
