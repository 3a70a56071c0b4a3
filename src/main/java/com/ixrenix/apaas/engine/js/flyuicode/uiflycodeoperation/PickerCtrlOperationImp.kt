/*
 * Lets script code replace or clear the options of a picker control found by name in formPage2's
 * view model set. The first view model that is both a PickerProtocol and a ViewVM with that name
 * is used. When no control matches, nothing happens.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter
import com.ixrenix.apaas.engine.uiflycode.operation.PickerCtrlOperation

internal interface PickerCtrlOperationImp: BaseOperation, PickerCtrlOperation {
    override fun setPickerCtrlOptions(
        pickerCtrlName: String,
        options: Array<Map<Any, Any>>?,
        setter: FCPickerControlOptionSetter?
    ) {
        formPage2.dataVMSet.readVM {
            // The setter is wrapped in SetterMixture only when it is present, so a null setter
            // reaches updateOption2 as null.
            val optionSetter = setter?.let { SetterMixture(it) }
            val pickerCtrl = it.find { vm -> vm is PickerProtocol && vm is ViewVM && vm.name == pickerCtrlName } as? PickerProtocol

            // The options array is always wrapped in UpdateValue, even when it is null.
            pickerCtrl?.updateOption2(optionSetter, UpdateValue(options))
        }
    }

    override fun clearOptions(pickerCtrlName: String) {
        formPage2.dataVMSet.readVM {
            val pickerCtrl = it.find { vm -> vm is PickerProtocol && vm is ViewVM && vm.name == pickerCtrlName } as? PickerProtocol?
            pickerCtrl?.clearOptions()
        }
    }
}
