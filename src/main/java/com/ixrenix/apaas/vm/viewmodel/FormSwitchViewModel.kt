/*
 * Backs a switch form control with a boolean that is read and written as the strings "1" and "0".
 * setModel and updateValue set the boolean from a string, and fetchValue returns it as a string.
 * viewDidLoad configures the FormSwitchView and turns user toggles into value changes. updateView
 * pushes the current state back into the view.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormSwitchBean
import com.ixrenix.apaas.widget.view.FormSwitchView

internal class FormSwitchViewModel : FormControlViewModel(), SimpleValueProtocol {

    /**
     * True only when the value is exactly "1"; any other value, including null, gives false.
     */
    private var currentStatus: Boolean = false

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        currentStatus = "1" == model.value
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        currentStatus = "1" == value
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return if (currentStatus) {
            "1"
        } else {
            "0"
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)

        // Only "titlecolor" is handled beyond what the base class does.
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            else -> {}
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormSwitchView)?.run {
            this.setTitlecolor(titlecolor)
        }
    }

    private fun getTheModel(): FormSwitchBean {
        return model as FormSwitchBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSwitchView(context, viewStyle)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormSwitchView).apply {
            setTitle(title?.translate())
            setTips(tips?.translate(), mode)
            setReadonly(isReadonly)
            setRequire(isRequired)

            setDisplayStyle(getTheModel().displayStyle)
            // User toggles are wrapped in valueWillChange and valueDidChange so observers see the
            // value before and after the change.
            setOnCheckChangeListener { isChecked ->
                valueWillChange()
                currentStatus = isChecked
                valueDidChange()
            }
            setViewObservable(this@FormSwitchViewModel)
            updateView()
        }
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(if (currentStatus) "1" else "0"))
    }

}
