/*
 * Sets and reads per-row properties of controls inside named array controls, locating the target
 * as the first data view model that is both an ArrayRowControlFCProtocol and a ViewVM with the
 * given name. Rows are addressed by indexPath, which is passed on only when it is a Map; any other
 * value reaches the protocol as null. Required and readonly writes go through the generic property
 * setter as "1" or "0", while hidden uses the protocol's own Boolean setter.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayRowCtrlOperation

/**
 *设置自定义数组行控件属性
 */
interface ArrayRowCtrlOperationImp : BaseOperation,ArrayRowCtrlOperation {

    override fun setArrayRowsCtrlProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        // Writes happen inside readVM through the matched control; an unmatched name does nothing.
        formPage2.dataVMSet.readVM {
            val kv = it.find { dataVM -> dataVM is ArrayRowControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            if (kv != null)
                (kv as? ArrayRowControlFCProtocol)?.setArrayRowCtrlProperty(
                    newValue, propertyName, indexPath as? Map<*, *>,ctrlName
                )
        }
    }

    override fun setArrayRowsCtrlHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        formPage2.dataVMSet.readVM {
            val kv = it.find { dataVM -> dataVM is ArrayRowControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            // Passes isHidden as given, so null reaches the protocol rather than being mapped to a
            // flag string.
            if (kv != null)
                (kv as? ArrayRowControlFCProtocol)?.setArrayRowsCtrlHidden(
                    isHidden,
                    ctrlName,
                    indexPath as? Map<*, *>
                )
        }
    }

    override fun getArrayRowCtrlHidden(
        ctrlName: String?, arrayCtrlName: String?, indexPath: Map<*, *>?
    ): Boolean {
        // A null array name returns false without touching the view models.
        if (arrayCtrlName == null) return false

        // The readVM result is cast to Boolean and is false when no control matches.
        return formPage2.dataVMSet.readVM {
            val kv = it.find { dataVM -> dataVM is ArrayRowControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            if (kv != null) (kv as? ArrayRowControlFCProtocol)?.getArrayRowCtrlHidden(
                ctrlName, indexPath
            ) else false
        } as Boolean

    }

    override fun setArrayRowCtrlRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        // Null is written as "0", the same as false.
        val value = if (isRequired == true) "1" else "0"
        setArrayRowsCtrlProperty(
            newValue = value,
            "required",
            ctrlName,
            arrayCtrlName,
            indexPath
        )
    }

    override fun setArrayRowCtrlReadonly(
        isReadonly: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        val value = if (isReadonly == true) "1" else "0"
        setArrayRowsCtrlProperty(
            newValue = value,
            "readonly",
            ctrlName,
            arrayCtrlName,
            indexPath
        )
    }

    override fun getArrayRowCtrlReadonly(
        ctrlName: String?, arrayCtrlName: String?, indexPath: Any?
    ): Boolean {
        if (arrayCtrlName == null) return false

        return formPage2.dataVMSet.readVM {
            val kv = it.find { dataVM -> dataVM is ArrayRowControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            // Unlike getArrayRowCtrlHidden, indexPath arrives untyped and is narrowed to a Map
            // here.
            if (kv != null) (kv as? ArrayRowControlFCProtocol)?.getArrayRowCtrlReadonly(
                ctrlName,
                indexPath as? Map<*, *>
            ) else false
        } as Boolean
    }
}
