/*
 * Reads and writes properties of columns inside named array controls. Each call scans the page's
 * data view models under readVM for the first one that is both an ArrayColControlFCProtocol and a
 * ViewVM with the given array name, then delegates to it. The boolean helpers wrap the generic get
 * and set with fixed property names and encode flags as "1" or "0".
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayColControlFCProtocol
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayColCtrlOperation

/**
 *自定义数组列控件属性的读写操作
 */
interface ArrayColCtrlOperationImp : BaseOperation, ArrayColCtrlOperation {

    override fun getArrayColsCtrlProperty(
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String
    ): Any? {
        // Returns false, not null, when no array control matches, so callers see false for an
        // unknown array name.
        return formPage2.dataVMSet.readVM<Any?> {
            val kv = it.find { dataVM -> dataVM is ArrayColControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            if (kv != null) {
                (kv as? ArrayColControlFCProtocol)?.getArrayColsCtrlProperty(
                    propertyName, ctrlName
                )
            } else false
        }
    }

    override fun setArrayColsCtrlProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String
    ) {
        formPage2.dataVMSet.readVM {
            val kv = it.find { dataVM -> dataVM is ArrayColControlFCProtocol && dataVM is ViewVM && dataVM.name == arrayCtrlName }
            // With no match the write is silently dropped.
            if (kv != null)
                (kv as? ArrayColControlFCProtocol)?.setArrayColsCtrlProperty(
                    newValue, propertyName, ctrlName
                )
        }
    }

    override fun getArrayColsCtrlHidden(ctrlName: String?, arrayCtrlName: String): Boolean {
        // Only a Boolean true counts; a null, a string such as "1", or any other value yields
        // false.
        val value = getArrayColsCtrlProperty("hidden", ctrlName, arrayCtrlName)
        return value == true
    }

    override fun setArrayColsCtrlHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String
    ) {
        // A null flag is treated like false and written as "0".
        val value = if(isHidden == true) "1" else "0"
        setArrayColsCtrlProperty(newValue = value,"hidden",ctrlName,arrayCtrlName)
    }

    override fun getArrayColsCtrlRequired(ctrlName: String?, arrayCtrlName: String): Boolean {
        val value = getArrayColsCtrlProperty("required", ctrlName, arrayCtrlName)
        return value == true
    }

    override fun setArrayColsCtrlRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String
    ) {
        val value = if(isRequired == true) "1" else "0"
        setArrayColsCtrlProperty(newValue = value,"required",ctrlName,arrayCtrlName)
    }

    override fun getArrayColsCtrlReadonly(ctrlName: String?, arrayCtrlName: String): Boolean {
        val value = getArrayColsCtrlProperty("readonly", ctrlName, arrayCtrlName)
        return value == true
    }

    override fun setArrayColsCtrlReadonly(
        isReadonly: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String
    ) {
        val value = if(isReadonly == true) "1" else "0"
        setArrayColsCtrlProperty(newValue = value,"readonly",ctrlName,arrayCtrlName)
    }

    override fun setArrayColsCtrlTitle(title: String?, ctrlName: String?, arrayCtrlName: String) {
        // The title goes through unchanged, including null.
        setArrayColsCtrlProperty(newValue = title,"title",ctrlName,arrayCtrlName)
    }
}
