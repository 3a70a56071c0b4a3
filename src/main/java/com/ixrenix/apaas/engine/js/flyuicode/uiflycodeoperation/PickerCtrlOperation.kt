/*
 * Default implementations of picker control operations. Each method looks in formPage2's dataVMSet
 * under readVM for the first VM that is both a PickerProtocol and a ViewVM whose name equals
 * pickerCtrlName, and acts on that VM. If no VM matches, the call does nothing.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

/**
 * 选取类控件操作接口
 */
interface PickerCtrlOperation : BaseOperation, UIFlyCodeOperation {

    override fun clearOptions(pickerCtrlName: String) {
        formPage2.dataVMSet.readVM {
            // If several controls share the name, only the first match in dataVMSet is cleared.
            val dataVM = it.firstOrNull { dataVM ->
                dataVM is PickerProtocol && dataVM is ViewVM && dataVM.name == pickerCtrlName
            }
            if (dataVM is PickerProtocol) {
                dataVM.clearOptions()
            }
        }
    }

    /**
     * The options are wrapped in UpdateValue and the setter in SetterMixture before updateOption2
     * is called. A null setter is passed as null rather than as a wrapper.
     */
    override fun setPickerCtrlOptions(pickerCtrlName: String, options: Array<MutableMap<Any, Any>>?, setter: FCPickerControlOptionSetter?) {
        formPage2.dataVMSet.readVM {
            val setterMixture = if (setter != null) {
                SetterMixture(setter)
            } else {
                null
            }

            val dataVM = it.firstOrNull { dataVM ->
                dataVM is PickerProtocol && dataVM is ViewVM && dataVM.name == pickerCtrlName
            }
            if (dataVM is PickerProtocol) {
                dataVM.updateOption2(setterMixture, UpdateValue(options))
            }
        }
    }
}
