/*
 * Reads and writes named form controls for script code by looking each one up by name in the form
 * page's view-model set. Values go through the control protocol, and properties go through the
 * form view model. The getters return an empty string when no control matches.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVMForName
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter

interface CtrlOperation: BaseOperation, UIFlyCodeOperation {

    override fun getCtrlCode(ctrlName: String): String {
        // Reads the store directly, without the readVM wrapper that the other lookups use.
        val vm = formPage2.dataVMSet.unsafeStore.firstViewVMForName(ctrlName)
        return vm?.code ?: ""
    }


    override fun callControlTriggerEvent(ctrlName: String, triggerName: String) {
        // 暂时不做处理
    }

    override fun getCtrlValue(ctrlName: String, getter: FCGetter?): Any? {
        return this.formPage2.dataVMSet.readVM {
            // A match must be both a control protocol and a view model with this name. A null
            // fetched value also becomes an empty string.
            val protocol = it.firstOrNull { fcProtocol -> fcProtocol is FCControlProtocol && fcProtocol is ViewVM && fcProtocol.name == ctrlName }
            (protocol as? FCControlProtocol)?.fetchControlValue(getter)
        } ?: ""
    }

    override fun setCtrlValue(ctrlName: String, value: Any?, setter: FCSetter?) {
        this.formPage2.dataVMSet.writeVM {
            val protocol = it.firstOrNull { fcProtocol -> fcProtocol is FCControlProtocol && fcProtocol is ViewVM && fcProtocol.name == ctrlName }
            (protocol as? FCControlProtocol)?.updateControlValue(value, setter)
        }
    }

    override fun setCtrlProperty(ctrlName: String, property: String, value: String) {
        this.formPage2.dataVMSet.readVM {
            (it.firstViewVMForName(ctrlName) as? FormViewModel)?.setProperty(property, value)
        }
    }

    /**
     * A null property value also comes back as an empty string.
     */
    override fun getProperty(ctrlName: String, propertyName: String): String {
        return this.formPage2.dataVMSet.readVM {
            (it.firstViewVMForName(ctrlName) as? FormViewModel)?.getProperty(propertyName)
        } ?: ""
    }
}
