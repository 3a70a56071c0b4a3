/*
 * Backs a single-line form text input. setModel takes the starting text and content colour from
 * the bean. viewDidLoad pushes the title, limits, styling and a TextInputCallback into a
 * FormTextInput, and that callback writes typed text back into textValue. textValue is the one
 * piece of state shared by the view callback, the value protocol (updateValue and fetchValue),
 * validation and printing. Validation runs the base check first and then the bean's verification
 * rule. While typing, it only runs after the field has first lost focus with text in it, which
 * hasRegexValidate tracks.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.Handler
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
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
import com.ixrenix.apaas.vm.model.widget.FormTextInputBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.widget.util.RegexUtil
import com.ixrenix.apaas.widget.view.input.FormTextInput
import com.ixrenix.apaas.widget.view.input.TextInputCallback

open class FormTextInputViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, BluePrintContentProtocol, TextContentCtrl {
    override var textValue: String? = null
    /**
     * Stays false until the first blur with non-empty text. From then on every text change re-runs
     * ctrlConstraintCheck, so no error is shown while the user types into the field for the first
     * time.
     */
    private var hasRegexValidate = false
    /**
     * Created on first use. It is only needed when debounceInterval is something other than "0",
     * to hold the delayed valueDidChange posts.
     */
    private val debounceHandler by lazy { Handler() }
    /**
     * The pending delayed callback, kept so the next keystroke can cancel it before posting a new
     * one.
     */
    private var debounceRunnable: Runnable? = null

    /**
     * 标题颜色
     */
    private var originTitle: String? = null
    /**
     * Only written by setTitleColor. viewDidLoad reads it, so a colour set through setProperty
     * before the view exists is still applied.
     */
    private var titleColor: String? = null

    /**
     * 内容颜色
     */
    private var contentColor: String? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Narrowed view of the base model. The cast throws if a ControlBean of another type was set.
     */
    private val model: FormTextInputBean
        get() = super.model as FormTextInputBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A null or empty bean value is stored as "", so textValue starts non-null.
        textValue = if (TextUtils.isEmpty(model.value)) "" else model.value
        // Only a FormTextInputBean carries a content colour; any other bean leaves it null.
        contentColor = if (model is FormTextInputBean) (model as FormTextInputBean).color else null
    }

    override var fontSize: Int = 14

    protected override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextInput(context, getMode(), 0, super.model as ViewBean)
    }

    /**
     * 获取FormViewType
     * @return  FormViewType
     */
    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override var alignment: TextAlign = TextAlign.Left

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Resolves the initial text through the logic-expression parser once the view exists,
        // before it is shown.
        textValue = parseLogicExpressionNoException(textValue)
        val maxLength = model.maxLength
        val max = SafeParser.safeToInt(maxLength, Integer.MAX_VALUE)
        // A maxLength that parses to zero or below means no limit. For example, "20" stays 20 and
        // "0" becomes Integer.MAX_VALUE.
        val newMax = if (max > 0) max else Integer.MAX_VALUE
        // Behaviors of any other type are skipped, so none of the setup below runs for them.
        val behaviorView = if (formViewBehavior is FormTextInput) formViewBehavior else null
        behaviorView?.let { input ->
            input.setTitle(title)
            input.setTitlecolor(titleColor)
            input.setReadonly(isReadonly)
            input.setRequired(isRequired)
            input.setPlaceholder(placeholder.translate())
            input.setMaxLength(newMax)
            input.setContentColor(contentColor)
            input.setBackgroundColor(ColorUtil.parseColor(backGroundColor, 0))
            input.setFontSize(model.fontSize)
            input.setFontWeight("bold" == model.fontWeight)
            // Secure text entry is turned on only when the flag is exactly "1".
            input.setSecureTextEntry(model.securetExtentry == "1")
            input.callback = getCallBack()
            input.viewObservable = this
            // The last step pushes the resolved text, with null shown as empty.
            input.refresh(FormViewData(textValue ?: ""))
        }
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        // The view reports its own edits here. toString stores any value by its string form.
        textValue = formViewData.value.toString()
    }

    override fun updateValue(value: Any?, mixture: SetterPropertyMixture?) {
        // External writes turn null into "" and go through updateView, which also refreshes the
        // view and validates.
        val text = value?.toString() ?: ""
        updateView(text)
    }

    /**
     * With a debounce set, this already returns the latest keystroke even before the delayed
     * valueDidChange has fired.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? = textValue


    /**
     * Programmatic path: unlike typing, it validates and shows the result immediately, whatever
     * hasRegexValidate holds.
     */
    private fun updateView(text: String?) {
        textValue = text
        behavior?.refresh(FormViewData(textValue))
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_FETCH
    }

    /**
     * Order matters. A failing base check is returned as is, empty text then passes unchanged, and
     * only non-empty text reaches the rule. For example, "abc" under rule "mail" fails when
     * getMail rejects it and returns the bean's regexNotice.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val result = defaultCtrlConstraintCheck(context)
        if (!result.isTrue) {
            return result
        }
        if (TextUtils.isEmpty(textValue)) {
            return result
        }

        return if (!onRegexValidate()) {
            ValidateResult(false, model.regexNotice)
        } else ValidateResult.right()

    }

    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        val bluePrintList: MutableList<BluePrintContent> = mutableListOf()
        // Prints exactly one line of the form "title : text", with null text printed as empty.
        bluePrintList.add(BluePrintTextContent(model.title + " : " + (textValue ?: "")))
        return bluePrintList
    }

    override fun getProperty(propertyName: String?): String? {
        if (propertyName == "title") {
            // Reads the title from the view, so it returns null until a FormTextInput view exists.
            return (behavior as? FormTextInput)?.titleText
        }
        return super.getProperty(propertyName)
    }

    override fun setProperty(propertyName: String?, propertyValue: String?) {
        // The base class handles every property first. These three keys are then also cached here
        // and sent to the view.
        super.setProperty(propertyName, propertyValue)
        when (propertyName) {
            "title" -> setTitle(propertyValue ?: "")
            "titlecolor" -> setTitleColor(propertyValue)
            "color" -> setContentColor(propertyValue)
        }
    }


    /**
     * 设置标题
     *
     * @param title
     */
    private fun setTitle(title: String) {
        originTitle = title
        behavior.run {
            (this as? FormTextInput)?.setTitle(title)
        }
    }

    /**
     * 设置标题颜色
     *
     * @param color
     */
    private fun setTitleColor(color: String?) {
        titleColor = color
        behavior.run {
            (this as? FormTextInput)?.setTitlecolor(color)
        }
    }

    /**
     * 设置内容颜色
     */
    private fun setContentColor(color: String?) {
        contentColor = color
        behavior.run {
            (this as? FormTextInput)?.setContentColor(color ?: "")
        }
    }

    /**
     * 正则校验
     */
    private fun onRegexValidate(): Boolean {
        // With no rule set, any text passes.
        if (TextUtils.isEmpty(model.verificationRule)) {
            return true
        }

        // Named rules map to fixed RegexUtil checks. Any other non-empty value is passed to
        // getCustomRegex as the pattern itself.
        return when (model.verificationRule) {
            //电话
            "tels" -> RegexUtil.getTels(textValue)
            //邮箱
            "mail" -> RegexUtil.getMail(textValue)
            //传真
            "fax" -> RegexUtil.getFax(textValue)
            //QQ
            "qq" -> RegexUtil.getQQ(textValue)
            //邮编
            "zipcode" -> RegexUtil.getZipcode(textValue)
            //微信
            "weixin" -> RegexUtil.getWeixin(textValue)
            //ID
            "id" -> RegexUtil.getID(textValue)

            else -> RegexUtil.getCustomRegex(textValue, model.verificationRule)
        }
    }


    private fun getCallBack(): TextInputCallback {
        return object : TextInputCallback {

            override fun textDidChange(text: String?) {

                // Exactly "0" applies the change at once. Any other value is parsed as the delay
                // in milliseconds handed to postDelayed.
                if (model.debounceInterval == "0") {
                    // valueWillChange and valueDidChange bracket the assignment so listeners see
                    // the change in order.
                    valueWillChange()
                    textValue = text
                    valueDidChange()
                    if (hasRegexValidate) {
                        val result = ctrlConstraintCheck(null)
                        setCheckResult(result.isTrue, result.message)
                    }
                } else {
                    // textValue changes right away, but valueDidChange waits for the interval.
                    // Each keystroke cancels the pending delayed callback and posts a new one.
                    valueWillChange()
                    textValue = text

                    debounceRunnable?.let { debounceHandler.removeCallbacks(it) }
                    debounceRunnable = Runnable {
                        // The delayed callback can fire after the screen closes. If the activity
                        // is gone, destroyed or finishing, valueDidChange and validation are
                        // dropped.
                        if (activity != null && !activity!!.isDestroyed() && !activity!!.isFinishing()) {
                            valueDidChange()
                            if (hasRegexValidate) {
                                val result = ctrlConstraintCheck(null)
                                setCheckResult(result.isTrue, result.message)
                            }
                        }
                    }.also { debounceHandler.postDelayed(it, SafeParser.safeToLong(model.debounceInterval)) }
                }
            }

            override fun textInputDidEndEdit(
                text: String?,
                isFocus: Boolean
            ) {
                // Only the first focus loss with text turns on live validation and checks once.
                // Later blurs skip this because the flag stays true.
                if (!isFocus) {
                    if (!hasRegexValidate && !TextUtils.isEmpty(text)) {
                        hasRegexValidate = true
                        val result = ctrlConstraintCheck(null)
                        setCheckResult(result.isTrue, result.message)
                    }
                }

                if (!isFocus) {
                    // The onblur event runs on every focus loss, after any validation above.
                    execEvent2(getEvent("onblur"))
                }
            }
        }
    }
}
