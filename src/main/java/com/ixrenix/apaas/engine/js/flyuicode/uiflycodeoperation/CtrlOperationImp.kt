/*
 * Carries scripted control calls to the page's view models. Each method finds the first view model
 * whose name matches, then reads from it or writes through it. Reads run inside readVM and fall
 * back to an empty string when nothing matches. Value updates and trigger calls run inside
 * writeVMWithTmpStore.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVMForName
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.engine.uiflycode.operation.CtrlOperation

internal interface CtrlOperationImp : BaseOperation, CtrlOperation{

    override fun getCtrlCode(ctrlName: String): String {
        // Reads the unsafe store directly, outside any readVM block; a missing control and a null
        // code both give an empty string.
        formPage2.dataVMSet.unsafeStore.firstViewVMForName(ctrlName)?.let { ret ->
            return ret.code ?: ""
        }
        return ""
    }

    override fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any {
        // The result is whatever fetchControlValue yields, so a missing control and a null value
        // both become an empty string.
        val ret = formPage2.dataVMSet.readVM {
            (it.find { vm -> vm is FCControlProtocol && (vm as? ViewVM)?.name == ctrlName } as? FCControlProtocol)
                ?.fetchControlValue(getter)
        }
        return ret ?: ""
    }

    override fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?) {
        formPage2.dataVMSet.writeVMWithTmpStore {
            (it.find { vm -> vm is FCControlProtocol && (vm as? ViewVM)?.name == ctrlName } as? FCControlProtocol)
                ?.updateControlValue(value, setter)
        }
    }

    override fun setCtrlProperty(ctrlName: String, property: String, value: String) {
        formPage2.dataVMSet.readVM {
            val vm = it.firstViewVMForName(ctrlName)
            (vm as? FormViewModel)?.setProperty(property, value)
        }
    }

    override fun getProperty(ctrlName: String, propertyName: String): String {
        val ret = formPage2.dataVMSet.readVM { vmList ->
            val vm = vmList.firstViewVMForName(ctrlName)
            (vm as? FormViewModel)?.getProperty(propertyName)
        }
        return ret ?: ""
    }

    override fun callControlTriggerEvent(ctrlName: String?, triggerName: String?) {
        formPage2.dataVMSet.writeVMWithTmpStore {
            // A null name is matched as an empty name, and a null trigger name is passed on as an
            // empty string.
            val ctrl = it.find { vm -> vm is FCControlProtocol && (vm as? ViewVM)?.name == (ctrlName ?: "") }
            (ctrl as? FCControlProtocol)?.callControlTriggerEvent(triggerName ?: "")
        }
    }
}
