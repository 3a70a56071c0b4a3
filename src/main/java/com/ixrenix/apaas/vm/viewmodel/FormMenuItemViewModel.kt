/*
 * A menu item control whose only added behavior is telling an optional listener each time its
 * hidden state is set.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.model.widget.FormMenuItemBean
import com.ixrenix.apaas.widget.view.menu.FormMenuItemView

class FormMenuItemViewModel : FormControlViewModel() {
    /**
     * When this is null, changes to the hidden state are not reported.
     */
    var onHiddenMenuItemVMListener: OnHiddenMenuItemVMListener? = null
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    val theModel: FormMenuItemBean
        get() = model as FormMenuItemBean

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormMenuItemView(context)
    }

    override fun setHidden(hidden: String) {
        super.setHidden(hidden)
        // Runs after the base update, so the listener sees the new state. It fires on every call,
        // even when the value is unchanged.
        onHiddenMenuItemVMListener?.onHiddenItem()
    }

    interface OnHiddenMenuItemVMListener {
        fun onHiddenItem()
    }

}
