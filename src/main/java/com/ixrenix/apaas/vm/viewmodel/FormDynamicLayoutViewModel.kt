/*
 * Shows one of several child views at a time, chosen by a state value. setModel parses the
 * control's raw JSON into a FormDynamicLayoutBean. viewDidLoad falls back to that bean's value
 * when no state has been set, and updateValue replaces the state. Both then call
 * updateStateStatus, which finds the state's position in statesList and shows only the children
 * whose tempCode equals that position.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.vm.model.widget.FormDynamicLayoutBean

/**
 * @Description : 形态布局 ViewModel
 */
class FormDynamicLayoutViewModel : FormLayoutModel(), SimpleValueProtocol {

    /**
     * Built in setModel. Until then it is null, so the states list reads as null and the selection
     * falls back to index 0.
     */
    private var theModel: FormDynamicLayoutBean? = null;


    /***
     * 标记当前选中的索引
     */
    private var selIndex: Int = 0;

    /***
     * 标记状态值
     */
    private var statesValue: String = "";


    override fun clone(): Any {
        return super.clone();
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model);

        this.theModel = FormDynamicLayoutBean(this.model.rawValue)
    }

    override fun initView(context: Context?): FormViewBehavior<*> {
        return super.initView(context);
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior);

        // A state passed to updateValue before load wins over the bean's default value.
        if (TextUtils.isEmpty(this.statesValue)) {
            this.statesValue = this.theModel?.value ?: ""
        }

        this.updateStateStatus()
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        super.updateControlValue(value, setter)
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        return super.fetchControlValue(getter)
    }

    /***
     * 更新字段的值
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes the empty string, which selects index 0.
        this.statesValue = value?.toString() ?: ""

        this.updateStateStatus();
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Uses the protocol's default implementation, not the superclass's.
        return super<SimpleValueProtocol>.fetchValue(propertyMixture)
    }


    /***
     * 更新当前状态栏下的状态
     */
    private fun updateStateStatus() {
        // Returns only when the list exists but is empty, which leaves children's visibility
        // untouched. A null list carries on and resolves to index 0.
        if (this.theModel?.statesList != null && this.theModel?.statesList.isNullOrEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(this.statesValue)) {
            this.selIndex = 0
        } else {
            // Uses an exact string match: states ["a","b"] with value "b" give index 1, and an
            // unknown value gives 0.
            val state = this.theModel?.statesList?.firstOrNull {
                it == this.statesValue
            }
            if (state != null) {
                this.selIndex = this.theModel?.statesList?.indexOf(state)!!
            } else {
                this.selIndex = 0
            }
        }

        // Compares each child's tempCode with the index as a decimal string. With index 1, a child
        // whose tempCode is "1" gets hidden "0" (shown) and one with "0" gets hidden "1". Children
        // without a tempCode keep their visibility.
        subVMs.forEach { vm ->
            val theTemCode = JsonUtil.getJsonStr(vm.controlBean.rawValue, "tempCode")
            if (!TextUtils.isEmpty(theTemCode)) {
                if (theTemCode == (this.selIndex.toString())) {
                    vm.setHidden("0")
                } else {
                    vm.setHidden("1")
                }
            }
        }
    }

}
