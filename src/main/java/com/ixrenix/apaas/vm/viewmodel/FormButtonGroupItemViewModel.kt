/*
 * One button inside a button group. It builds its own item view, and when its "disabled" property
 * is set, it reports an enable flag to the single registered listener, which in practice is the
 * group view model that rebuilds every item.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupItemBean
import com.ixrenix.apaas.widget.view.buttongroup.FormButtonGroupItemView

class FormButtonGroupItemViewModel : FormControlViewModel() {

    private var onEnableButtonGroupItemListener: OnEnableButtonGroupItemListener? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButtonGroupItemView(context)
    }

    override fun setProperty(property: String?, value: String?) {
        super.setProperty(property, value)
        when (property) {
            "disabled" -> {
                // The flag passed on is true only when check returns exactly "1" for the property;
                // any other result gives false.
                val enable = "1" == check(property)
                setEnable(enable)
            }
        }
    }

    private fun setEnable(enable: Boolean) {
        onEnableButtonGroupItemListener?.let {
            it.onEnableButtonGroupItem(enable)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setHiddenButtonGroupItemListener(onEnableButtonGroupItemListener: OnEnableButtonGroupItemListener) {
        this.onEnableButtonGroupItemListener = onEnableButtonGroupItemListener
    }

    val theModel: FormButtonGroupItemBean
        get() = model as FormButtonGroupItemBean

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    interface OnEnableButtonGroupItemListener {
        fun onEnableButtonGroupItem(enable: Boolean)
    }

}
