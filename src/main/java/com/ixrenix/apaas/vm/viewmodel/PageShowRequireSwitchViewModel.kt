/*
 * Drives a switch that narrows the page to required fields. initView reads the page status from
 * the page data set to choose query mode, and wires each toggle to changeRequiredViewStatus with
 * the checked state inverted. getProperty reports the switch state under "onlyShowRequire" as "1"
 * or "0".
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.widget.view.requireswitch.PageShowRequireSwitchView

class PageShowRequireSwitchViewModel : FormControlViewModel() {

    /**
     * 必填开关点击事件监听
     */
    private val checkChangeListener: (Boolean) -> Unit = { checked: Boolean ->
        formViewModelCallback?.changeRequiredViewStatus(!checked)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val dataVMSet = formViewModelCallback?.getPageDataVMSet() as? PageDataVMSet
        val isQueryPage = (dataVMSet?.readVM {
            it.firstMemoryVM("__pagestatus")?.fetchStringValue()
        } ?: "1") == "3"
        return PageShowRequireSwitchView(context)
            .setCheckedListener { checkChangeListener(it) }
            .initView(isQueryPage)
    }

    /**
     * 只显示必填的开关
     */
    override fun getProperty(propertyName: String): String? {

        return if (propertyName == "onlyShowRequire") {
            val view = (behavior as PageShowRequireSwitchView)
            if (view.isRequiredChecked) {
                "1"
            } else {
                "0"
            }
        } else super.getProperty(propertyName)
    }
}
