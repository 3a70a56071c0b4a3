/*
 * Finds a combined control among the page's view models by name inside a write block and passes it
 * a property, value and index.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCCombinedCtrlProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.CombinedCtrlOperation

internal interface CombinedCtrlOperationImp : CtrlOperationImp, CombinedCtrlOperation {

    override fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int) {
        // A view model must be both a combined control and a ViewVM with a matching name; when
        // nothing matches, the call does nothing.
        formPage2.dataVMSet.writeVMWithTmpStore {
            (it.find { vm -> vm is FCCombinedCtrlProtocol && (vm as? ViewVM)?.name == ctrlName } as? FCCombinedCtrlProtocol)
                ?.setProperty(property, value, index)
        }
    }
}
