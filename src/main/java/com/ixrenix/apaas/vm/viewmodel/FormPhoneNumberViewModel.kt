/*
 * Backs a phone-number form control whose value can hold an optional country code and a number.
 * setModel and updateValue split a stored value into countryCode and contentText, and fetchValue
 * joins them back together. initView builds the input view. viewDidLoad reconfigures a reused
 * view, attaches the two text callbacks and shows curValue. Typing in either field updates the
 * matching part and runs ctrlConstraintCheck, which pushes its result to the view through
 * setCheckResult. hasLegalTypeValidate holds back format errors until the number field first loses
 * focus with text in it.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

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
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormPhoneNumberBean
import com.ixrenix.apaas.widget.view.input.FormPhoneNumberInputView
import com.ixrenix.apaas.widget.view.input.TextInputCallback

import java.util.regex.Matcher
import java.util.regex.Pattern

class FormPhoneNumberViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol {

    companion object {
        /**
         * Used as the input length limit when the model's maxLength is null or blank.
         */
        private const val MAX_LENGTH = 100
    }

    private fun getTheModel() = this.model as FormPhoneNumberBean

    // 缓存外部显示值
    private var curValue: String? = null

    // 缓存默认值
    private var defaultValues: String? = null

    /**
     * Holds the text before the first space of the value. It is only filled when the model's
     * countryCode mode is "optional" or "required", and an empty string counts as no code entered.
     */
    private var countryCode: String = "" // 国家编码
    /**
     * The number part of the value, and the only part when no country-code mode is set.
     */
    private var contentText: String? = "" // 内容
    /**
     * Stays false until the number field first loses focus with non-blank text. Until then, typing
     * in the number field does not run the check.
     */
    private var hasLegalTypeValidate = false

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        defaultValues = parseLogicExpressionNoException(getTheModel().value)
        // getDefaultValue splits defaultValue into countryCode and contentText as a side effect
        // and returns it unchanged.
        curValue = getDefaultValue(defaultValue)
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormPhoneNumberInputView.Builder()
            .setContext(context)
            .setColor(getTheModel().color)
            .setRequire(isRequired())
            .setTitle(title)
            .setViewObservable(this)
            .setDefaultValue(defaultValue)
            .setReadonly(isReadonly())
            .setFontsize(getTheModel().fontsize) // 针对内容字号
            .setHint(getPlaceholder().translate())
            .setEnableCall("1" == getTheModel().enableCall)
            .setEnableMsg("1" == getTheModel().enableSendMessage)
            .setLegalType(getTheModel().legalType)
            .setCountryCode(getTheModel().countryCode)
            .setUiMode(getTrueMode())
            .setViewStyle(viewStyle)
            .setModel(model)
            .create()
            .apply {
                // A blank maxLength gives 100; otherwise the string is parsed, so "11" gives a
                // limit of 11.
                setMaxLength(
                    if (getTheModel().maxLength.isNullOrBlank()) MAX_LENGTH else SafeParser.safeToInt(getTheModel().maxLength))
            }
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // The input callbacks are attached only here, so a view built by initView gets no
        // callbacks until this method runs with it.
        if (formViewBehavior is FormPhoneNumberInputView) {
            FormPhoneNumberInputView.Builder()
                .setRequire(isRequired())
                .setTitle(title)
                .setColor(getTheModel().color)
                .setViewObservable(this)
                .setDefaultValue(defaultValue)
                .setReadonly(isReadonly())
                .setFontsize(getTheModel().fontsize)  // 针对内容字号
                .setHint(getPlaceholder().translate())
                .setEnableCall("1" == getTheModel().enableCall)
                .setEnableMsg("1" == getTheModel().enableSendMessage)
                .setLegalType(getTheModel().legalType)
                .setCountryCode(getTheModel().countryCode)
                .setUiMode(getTrueMode())
                .setModel(model)
                .setViewStyle(viewStyle)
                .viewReuse(formViewBehavior)
                .apply {
                    setMaxLength(
                        if (getTheModel().maxLength.isNullOrBlank()) MAX_LENGTH else SafeParser.safeToInt(getTheModel().maxLength))
                    setCountryCodeCallBack(getCountryCodeInputCallBack())
                    setNumberCallBack(getNumberInputCallBack())
                }
            // Shows this model's cached value in the reused view.
            formViewBehavior.refresh(FormViewData(curValue))
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes "", so the split clears both parts.
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Rebuilds curValue from the parts. In "optional" or "required" mode, the code and number
        // are joined by one space: "86" and "13800000000" give "86 13800000000".
        curValue = if ("optional" != getTheModel().countryCode && "required" != getTheModel().countryCode) {
            contentText
        } else {
            "$countryCode $contentText"
        }
        return curValue
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal,msg)
    }

    override fun constraintCheckOccasion() = ConstraintCheckOccasion.VALUE_CHANGE

    /**
     * The checks run in order: the inherited checks first, then an empty code in "required" mode,
     * then the format. A blank number always passes the format step.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val result = defaultCtrlConstraintCheck(context)
        if (!result.isTrue()) return result
        if ("required" == getTheModel().countryCode && isCountryCodeEmpty()) return ValidateResult(
            false,
            illegalInputCountryCode()
        )
        val validateLegalType = validateLegalType()
        return if (!isEmpty() && !validateLegalType) ValidateResult(
            false,
            illegalInputTip()
        ) else ValidateResult.right()
    }

    /**
     * 设置属性
     *
     * @param key
     * @param value
     */
    override fun setProperty(key: String?, value: String?) {
        // The superclass always handles the key first; only these three keys also update the view
        // here.
        super.setProperty(key, value)
        when (key) {
            "title" -> setTitle(title = value ?: "")
            "color" -> (behavior as? FormPhoneNumberInputView)?.setContentColor(value ?: "")
            "titlecolor" -> setTitlecolor(titlecolor = value)
            else -> {}
        }
    }

    /**
     * 获取属性
     * @param propertyName
     * @return
     */
    override fun getProperty(propertyName: String?): String? {
        // Returns null for "title" when the view is not a FormPhoneNumberInputView.
        return when (propertyName) {
            "title" -> (behavior as? FormPhoneNumberInputView)?.titleView?.title
            else -> super.getProperty(propertyName)
        }
    }

    /**
     * 设置 标题
     * @param title
     */
    private fun setTitle(title: String?) {
        (behavior as? FormPhoneNumberInputView)?.setTitle(title = title)
    }

    /**
     * 设置 标题颜色
     * @param titlecolor
     */
    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormPhoneNumberInputView)?.setTitlecolor(titlecolor = titlecolor)
    }

    private fun isCountryCodeEmpty() = countryCode.length == 0

    private fun illegalInputCountryCode() = "国家编码不能为空".translate()

    private fun isEmpty() = contentText.isNullOrBlank()

    fun updateView(value: String?) {
        // The code is the text before the first space, or "" if there is no space. The content is
        // the text after it, or the whole value, because indexOf returns -1. So "86 13800000000"
        // gives "86" and "13800000000", and "13800000000" gives "" and "13800000000".
        if ("optional" == getTheModel().countryCode || "required" == getTheModel().countryCode) {
            val code = if (!value.isNullOrEmpty())
                value.substringBefore(" ", "")
            else ""
            val content = if (!value.isNullOrEmpty())
                value.substring(value.indexOf(" ") + 1, value.length)
            else ""
            countryCode = code
            contentText = content
        } else {
            contentText = value
        }
        curValue = value
        // After storing the value, the view is refreshed and the check runs at once, so a
        // programmatic update shows errors without waiting for a blur.
        behavior?.refresh(FormViewData(value))
        ctrlConstraintCheck(null).apply {
            setCheckResult(isTrue(), message)
        }
    }

    private fun getDefaultValue(value: String?): String? {
        // Uses the same split as updateView but touches neither the view nor validation, since it
        // runs from setModel.
        if ("optional" == getTheModel().countryCode || "required" == getTheModel().countryCode) {
            val code = if (!value.isNullOrEmpty())
                value.substringBefore(" ", "")
            else ""
            val content = if (!value.isNullOrEmpty())
                value.substring(value.indexOf(" ") + 1, value.length)
            else ""
            countryCode = code
            contentText = content
        } else {
            contentText = value
        }
        return value
    }

    private fun validateLegalType(): Boolean = when {
        "mobile" == getTheModel().legalType -> {
            validateMobile()
        }

        "landline" == getTheModel().legalType -> {
            validateLandLine()
        }

        // Reached only when legalType contains both words without exactly equaling either one; a
        // number then passes if it matches either pattern. Any other legalType skips format
        // checking.
        getTheModel().legalType.contains("landline") && getTheModel().legalType.contains("mobile") -> {
            validateLandLine() || validateMobile()
        }

        else -> true
    }

    /**
     * The combined or any other legalType falls through to the generic phone-number message.
     */
    private fun illegalInputTip() = when {
        "mobile" == getTheModel().legalType -> {
            "请输入正确的手机号码".translate()
        }

        "landline" == getTheModel().legalType -> {
            "请输入正确的座机号码".translate()
        }

        else -> "请输入正确的电话号码".translate()
    }

    /**
     * Requires exactly 11 digits starting with 1: "13800000000" passes, and "23800000000" or a
     * 10-digit string fails.
     */
    private fun validateMobile() = patternMath("^1\\d{10}$", contentText)

    /**
     * Accepts an optional 3–4 digit area code followed by a hyphen, then 7–8 digits, then
     * optionally one separator character from the class and a 1–5 digit extension. For example,
     * "010-12345678" and "12345678-123" both pass.
     */
    private fun validateLandLine() =
        patternMath("^((\\d{3,4}\\-)|)\\d{7,8}(|([-\\u8f6c]{1}\\d{1,5}))$", contentText)

    /**
     * Compiles the pattern on each call. A null input is matched as "", and matches() needs the
     * whole string to fit.
     */
    private fun patternMath(patternStr: String, str: String?): Boolean {
        val pattern: Pattern = Pattern.compile(patternStr)
        val matcher: Matcher = pattern.matcher(str ?: "")
        return matcher.matches()
    }

    /**
     * Every country-code edit runs the check at once, unlike the number field, which waits for
     * hasLegalTypeValidate.
     */
    private fun getCountryCodeInputCallBack() = object : TextInputCallback {
        override fun textDidChange(text: String?) {
            countryCode = text ?: ""
            ctrlConstraintCheck(null).apply {
                setCheckResult(isTrue(), message)
            }
        }

        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {}
    }

    private fun getNumberInputCallBack() = object : TextInputCallback {
        override fun textDidChange(text: String?) {
            // The number is stored between the two change notifications. The check then runs only
            // for non-blank text once the first blur has happened.
            valueWillChange()
            contentText = text
            valueDidChange()
            if (!text.isNullOrBlank() && hasLegalTypeValidate) {
                ctrlConstraintCheck(null).apply {
                    setCheckResult(isTrue(), message)
                }
            }
        }

        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            // The first blur with non-blank text turns on live checking and validates once; later
            // blurs skip this block.
            if (!isFocus) {
                if (!text.isNullOrBlank() && !hasLegalTypeValidate) {
                    hasLegalTypeValidate = true
                    ctrlConstraintCheck(null).apply {
                        setCheckResult(isTrue(), message)
                    }
                }
            }

            if (!isFocus) {
                // The onblur event fires on every loss of focus, whatever the text or validation
                // state.
                execEvent2(getEvent("onblur"))
            }
        }
    }

    override fun onViewHeightChange() {
        // When the parent is a filter form, the parent's layout is marked dirty instead of this
        // control's.
        when (val parent = parentModel) {
            is FormFilterViewModel -> { parent.markYogaDirty() }
            else -> { markYogaDirty() }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()
}
