/*
 * Backs a periodic-picker form control. setModel seeds the current text from the bean, initView
 * builds the picker view from the bean's mode, and viewDidLoad pushes the title, flags,
 * placeholder, combined unit and format into that view. When the user picks a value, a callback
 * stores the text and signals the change. Values set from outside through updateValue are
 * reformatted to the BRIEF format, shown and validated at once. The stored string is the one piece
 * of state shared by the view refresh, the callback and fetchValue, and the title setters only
 * reach the view once the behavior is a FormPeriodicPickerView.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormPeriodicPickerBean
import com.ixrenix.apaas.widget.view.periodicpicker.FormPeriodicPickerView
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerCombinedUnit
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormat
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil

class FormPeriodicPickerViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol {

    /**
     * Current text shown in the view; an empty string means no selection, so the view refresh
     * never receives null.
     */
    private var value: String = ""

    override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel() = model as FormPeriodicPickerBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        val bean = model as FormPeriodicPickerBean
        // A null bean value becomes an empty string.
        value = bean.value ?: ""
    }

    /**
     * 在此处创建 view
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        val bean = getTheModel()
        val mode = bean.mode
        return FormPeriodicPickerView(context, mode)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    /*** view 创建完，且 behavior 与当前 model 绑定后的回调，在此处绑定属性到 view */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val this_view = formViewBehavior as FormPeriodicPickerView
        this_view.setTitle(title)
        this_view.setReadonly(isReadonly())
        this_view.setRequired(isRequired())
        // A null or blank placeholder falls back to the default prompt text.
        this_view.setPlaceHolder(if (placeholder.isNullOrBlank()) "请选择" else placeholder)
        //设置选择器的样式
        this_view.setCombinedUnit(PeriodicPickerCombinedUnit.match(getTheModel().combinedUnit).value)
        //设置日期的格式
        this_view.setFormat(PeriodicPickerFormat.match(getTheModel().format).value)
        this_view.setViewObservable(this)//关联观察者
        this_view.setCallBack(object : FormPeriodicPickerView.CallBack {
            override fun onCallBack(text: String) {
                // The new text is assigned between the will-change and did-change notifications,
                // so the did-change call already sees the updated value.
                valueWillChange()
                value = text
                valueDidChange(true)
            }
        })

        // Shows the value seeded by setModel once the view is bound.
        updateView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null input becomes an empty string before conversion.
        val newValue = value?.toString() ?: ""
        this.value = getDateString(
                newValue,
                PeriodicPickerCombinedUnit.match(getTheModel().combinedUnit).value,
                PeriodicPickerFormat.BRIEF.value
        )
        updateView()

        // Validation runs after every external update, and its result goes straight to the view
        // through setCheckResult.
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Each read reformats the stored text with the model's combined unit and the BRIEF format,
        // the same conversion updateValue applies when storing.
        return getDateString(
                value,
                PeriodicPickerCombinedUnit.match(getTheModel().combinedUnit).value,
                PeriodicPickerFormat.BRIEF.value
        )
    }

    /**
     * 设置校验结果
     * isLegal 是否合法
     * msg  校验的错误信息
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing while no behavior is bound.
        this.behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setProperty(key: String?, value: String?) {
        // The base class handles the key first; title and titlecolor are then mirrored onto the
        // view, with a null title turned into an empty string.
        super.setProperty(key, value)
        if (key == "titlecolor") {
            setTitlecolor(value)
        } else if (key == "title") {
            setTitle(value ?: "")
        }
    }

    private fun setTitle(title: String) {
        if (this.behavior is FormPeriodicPickerView) {
            (this.behavior as FormPeriodicPickerView).setTitle(title)
        }
    }

    /**
     * title 从标题视图读取
     */
    override fun getProperty(propertyName: String?): String? {
        // The title is read from the view's title widget rather than from stored properties, so it
        // is null until a FormPeriodicPickerView is bound.
        if (propertyName == "title")
            return if (this.behavior is FormPeriodicPickerView) {
                (this.behavior as FormPeriodicPickerView).titleView?.title
            } else {
                null
            }

        return super.getProperty(propertyName)
    }

    private fun setTitlecolor(titlecolor: String?) {
        if (this.behavior is FormPeriodicPickerView) {
            (this.behavior as FormPeriodicPickerView).setTitlecolor(titlecolor)
        }
    }

    private fun updateView() {
        // Wraps the current text for the view refresh; skipped when no behavior is bound.
        this.behavior?.refresh(FormViewData(value))
    }

    /**
     * 日期转换
     * 参数value:要转换的值
     * 参数combinedUnit:选择器的格式
     * 参数format:目标的格式
     */
    private fun getDateString(value: String, combinedUnit: String, format: String) =
            PeriodicPickerFormatValueUtil.formatDateValueToText(value, combinedUnit, format)
}
