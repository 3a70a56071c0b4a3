/*
 * Writes a property of a named combined control from script code, inside the form page's write
 * pass over its view models.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCCombinedCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation

interface CombinedCtrlOperation: BaseOperation, UIFlyCodeOperation {

    override fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int) {
        formPage2.dataVMSet.writeVM {
            // Only the first matching control is changed, and an unknown name changes nothing.
            val protocol = it.firstOrNull { fcProtocol -> fcProtocol is FCCombinedCtrlProtocol && fcProtocol is ViewVM && fcProtocol.name == ctrlName }
            (protocol as? FCCombinedCtrlProtocol)?.setProperty(property, value, index)
        }
    }

}
