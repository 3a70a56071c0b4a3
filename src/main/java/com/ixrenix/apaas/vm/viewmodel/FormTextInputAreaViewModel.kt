/*
 * View model for a multi-line text input form control, keeping the control's value in textValue.
 * setModel seeds textValue from the bean, viewDidLoad pushes configuration and that value into a
 * FormTextInputArea, and the view's callback writes user edits back. External writes through
 * updateValue refresh the view, rerun validation and update the length counter, in that order.
 * Calls that reach the view cast behavior to FormTextInputArea, so they do nothing until a view of
 * that type is attached.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.util.Log
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormTextInputAreaBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.widget.view.input.FormTextInputArea
import com.ixrenix.apaas.widget.view.input.TextInputCallback

class FormTextInputAreaViewModel: FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, BluePrintContentProtocol, TextContentCtrl, FilterContentCtrl {

    override var textValue: String? = null

    override var fontSize: Int = 14

    override var alignment: TextAlign = TextAlign.Left

    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL

    override fun clone(): Any {
        return super.clone()
    }

    private val theModel: FormTextInputAreaBean get() = model as FormTextInputAreaBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A null or empty model value is stored as "", so textValue is non-null after the model is
        // set.
        this.textValue = if (model.getValue().isNullOrEmpty()) "" else {
            model.getValue()
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextInputArea(context, mode, 0, model as ViewBean)
    }
    override fun getFormViewType(): FormViewType = FormViewType.Input

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as? FormTextInputArea)?.apply {
            this.setRequired(isRequired())
            this.setReadonly(isReadonly())
            this.setContentColor(theModel.color)
            this.setPlaceholder(this@FormTextInputAreaViewModel.placeholder?.translate())
            this.setLinesConstraint(
                theModel.minRowNumber,
                theModel.maxRowNumber
            )
            this.setBackgroundColor(backGroundColor)
            this.setFontSize(theModel.fontSize)
            this.setFontWeight("bold" == theModel.fontWeight)
            this.setTitle(this@FormTextInputAreaViewModel.title)
            this.setViewObservable(this@FormTextInputAreaViewModel)
            this.setCallback(getCallback())
            // Shows the value seeded by setModel, falling back to "" if textValue is null.
            this.refresh(FormViewData(textValue ?: ""))
            // Returning false leaves every key event unconsumed, so the edit text still handles
            // keys normally.
            this.areaEditText?.setOnKeyListener { _, _, _ ->
                return@setOnKeyListener false
            }
        }
        // Runs after the view has been configured, so the counter reflects the initial text and
        // the readonly state.
        this.updateTip()
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        this.textValue = formViewData.getValue().toString()
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val result = defaultCtrlConstraintCheck(context)
        // The length check runs only when the default check passed and there is text. Otherwise
        // the default result is returned as is, such as a required-field failure on empty input.
        return if (result.isTrue && !textValue.isNullOrEmpty())
            maxLengthValidate()
        else
            result
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {

        Log.e("TAG_L", "updateValue -> " + model.getTitle()   + "   " +  value?.toString() )

        // A null value becomes "", so the view and textValue never receive null from here.
        val s = value?.toString() ?: ""
        updateView(s)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return textValue
    }

    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val list = mutableListOf<BluePrintContent>()
        // With the title "Note" and the text "abc", this yields the single entry "Note : abc".
        list.add(BluePrintTextContent(
            "${model.getTitle()} : ${textValue?:""}"
        ))
        return list
    }

    override fun getProperty(propertyName: String): String? {
        // Reads the title from the view, so it is null while no FormTextInputArea is attached.
        return if (propertyName == "title") {
            (behavior as? FormTextInputArea)?.titleText
        }else{
            super.getProperty(propertyName)
        }
    }

    override fun setProperty(key: String?, value: String?) {
        // The superclass applies the generic property first, then the matching case updates the
        // view.
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> {
                this.setTitlecolor(value)
            }
            "readonly" -> {
                // A readonly change only refreshes the tip, because updateTip hides the counter
                // for readonly controls.
                updateTip()
            }
            "color" -> {
                (behavior as? FormTextInputArea)?.setContentColor(value ?: "")
            }
            "title" -> {
                setTitle(value ?: "")
            }
        }
    }

    private fun setTitle(title: String) {
        (behavior as? FormTextInputArea)?.setTitle(title)
    }



    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormTextInputArea)?.setTitlecolor(titlecolor)
    }

    private fun updateView(value: String?) {
        this.textValue = value
        // The view is refreshed before validation, so the validation result is drawn over the new
        // text.
        behavior?.refresh(FormViewData(this.textValue))

        this.ctrlConstraintCheck(null).apply {
            this@FormTextInputAreaViewModel.setCheckResult(this.isTrue, this.message)
        }
        updateTip()
    }

    private fun getCallback(): TextInputCallback {
        return object : TextInputCallback {
            override fun textDidChange(text: String?) {
                // The assignment is wrapped in valueWillChange and valueDidChange so observers see
                // the change around the new value.
                valueWillChange()
                this@FormTextInputAreaViewModel.textValue = text ?: ""
                valueDidChange()
                updateTip()
                // Validation reruns here only when the text becomes empty, so clearing a required
                // field shows its error at once while ordinary typing does not.
                if (this@FormTextInputAreaViewModel.textValue.isNullOrEmpty()) {
                    this@FormTextInputAreaViewModel.ctrlConstraintCheck(null).apply {
                        this@FormTextInputAreaViewModel.setCheckResult(
                            isTrue,
                            message
                        )
                    }
                }
            }

            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                // Losing focus fires the control's "onblur" event, and gaining focus only
                // refreshes the counter.
                if (!isFocus) {
                    execEvent2(getEvent("onblur"))
                } else {
                    updateTip()
                }
            }
        }
    }

    private fun maxLengthValidate(): ValidateResult {
        val currentLength = textValue?.length ?: 0
        val maxLength = theModel.maxLengthNumber
        // With maxLength 10 and 12 characters, result is -2, giving an invalid result with a
        // message. Exactly 10 characters gives 0, which is valid with an empty message.
        val result = maxLength - currentLength

        var title = model.getTitle()
        // A blank title is replaced by a fixed label so the over-limit message always names
        // something.
        if (title.isNullOrBlank()) {
            title = "默认"
        }

        val extMsg = if (result < 0) "${title}的长度超出限制" else ""

        return ValidateResult(result >= 0, extMsg)
    }

    private fun updateTip() {
        // The counter is shown only when the length limit is not the default and the control is
        // editable. Otherwise refreshTip is called with true alone. For example, 12 characters
        // against a limit of 10 passes the over-limit flag true and the text "12/10".
        if (!theModel.isDefaultLength() && !isReadonly()) {
            val text = textValue
            val length = text?.length ?: 0
            val maxLength = theModel.maxLengthNumber
            (behavior as? FormTextInputArea)?.refreshTip(
                false,
                length > maxLength,
                "${length}/$maxLength"
            )
        } else {
            (behavior as? FormTextInputArea)?.refreshTip(true)
        }
    }

}
