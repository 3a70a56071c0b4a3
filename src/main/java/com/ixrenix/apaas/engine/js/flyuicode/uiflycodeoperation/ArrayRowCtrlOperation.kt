/*
 * Gives default implementations of the array-row operations that UI scripts call, forwarding each
 * one to a named array row control on the current page. Every method does the same lookup inside
 * formPage2.dataVMSet.readVM: it picks the first view model that is both an
 * ArrayRowControlFCProtocol and a ViewVM whose name equals arrayCtrlName. It then passes the row
 * index path and the remaining arguments to the matching protocol method. When no control matches,
 * setters do nothing, value getters return null and the Boolean getters return false. The hidden,
 * readonly and required setters turn their flag into "1" or "0" and go through setProperty.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation
import com.ixrenix.apaas.engine.uiflycode.model.FCControlValueGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

/**
 * Every member has a default body, so an implementer only needs to provide formPage2, whose
 * dataVMSet is searched on each call.
 */
interface ArrayRowCtrlOperation : BaseOperation, UIFlyCodeOperation {
    override fun getArrayRowValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        key: String?
    ): Any? {
        return formPage2.dataVMSet.readVM {
            // firstOrNull stops at the first match, so if two controls share a name, only the
            // first in the set's iteration order is used. Both type checks are needed: ViewVM
            // supplies the name, and the protocol check makes the later cast succeed.
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                // The cast repeats the predicate's check because a type test inside the
                // firstOrNull lambda does not smart-cast the value that let receives.
                arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).getArrayRowValue(indexPath, key)
            }
        }
    }

    override fun getArrayRowValues(
        arrayCtrlName: String,
        indexPath: Map<*, *>?,
        keys: List<String>?
    ): Map<*, *>? {
        // A null indexPath or keys list is handed to the control unchanged; this method adds no
        // defaulting of its own.
        return formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).getArrayRowValues(indexPath, keys)
            }
        }
    }

    override fun setArrayRowValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        key: String?,
        value: Any?
    ) {
        // readVM is used here only to find the control; the write itself is done by the control,
        // and readVM's result is discarded.
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowValue(indexPath, key, value)
            }
        }
    }

    override fun getArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        getter: FCControlValueGetter?
    ): Any? {
        return formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).getArrayRowControlValueByName(indexPath, ctrlName, getter)
            }
        }
    }

    override fun setArrayRowControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        newValue: Any?
    ) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowControlValueByName(indexPath, ctrlName, newValue)
            }
        }
    }

    override fun isArrayRowPickerControl(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?
    ): Boolean {
        // The elvis sits outside readVM, so a missing control yields false rather than null.
        return formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).isArrayRowPickerControl(indexPath, ctrlName)
            }
        } ?: false
    }

    override fun setArrayRowPickerControlValue(
        arrayCtrlName: String,
        indexPath: Map<Any, Any>?,
        ctrlName: String?,
        options: Array<Map<Any, Any>>?,
        setter: FCPickerControlOptionSetter?
    ) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowPickerControlValueByName(indexPath, ctrlName, options, setter)
            }
        }
    }

    override fun setArrayRowIsChecked(arrayCtrlName: String, indexPath: Any?, isChecked: Boolean) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowIsChecked(indexPath, isChecked)
            }
        }
    }

    override fun getArrayRowIsChecked(
        arrayCtrlName: String,
        indexPath: Any?
    ): Any? {
        return formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).getArrayRowIsChecked(indexPath as? Map<Any, Any>)
            }
        } ?: false
    }

    override fun setArrayRowsCtrlHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowsCtrlHidden(isHidden, ctrlName, indexPath as? Map<Any, Any>)
            }
        }
    }

    override fun getArrayRowCtrlHidden(
        ctrlName: String?,
        arrayCtrlName: String?,
        indexPath: Map<*, *>?
    ): Boolean {
        // A null name returns false at once, without searching dataVMSet.
        if (arrayCtrlName == null) {
            return false
        }
        return formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).getArrayRowCtrlHidden(ctrlName, indexPath)
            } ?: false
        }
    }

    override fun setHidden(isHidden: Boolean?, ctrlName: String?, arrayCtrlName: String?, indexPath: Any?) {
        // A null arrayCtrlName makes this a no-op. A null isHidden counts as false, so it sends
        // "0"; only true sends "1".
        arrayCtrlName?.let {
            setProperty(if (isHidden == true) {"1"} else {"0"}, "hidden", ctrlName, it, indexPath)
        }
    }

    /**
     * Always returns false for any arguments, without looking up a control.
     */
    override fun getReadonly(ctrlName: String?, arrayCtrlName: String?, indexPath: Any?): Boolean {
        return false
    }

    override fun setReadonly(
        isReadonly: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String?,
        indexPath: Any?
    ) {
        arrayCtrlName?.let {
            setProperty(if (isReadonly == true) {"1"} else {"0"}, "readonly", ctrlName, it, indexPath)
        }
    }

    override fun setRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String?,
        indexPath: Any?
    ) {
        arrayCtrlName?.let {
            setProperty(if (isRequired == true) {"1"} else {"0"}, "required", ctrlName, it, indexPath)
        }
    }

    /**
     * The protocol call takes its arguments in the order value, property, indexPath, ctrlName,
     * which differs from this method's own order. Non-Map index paths become null, as in
     * getArrayRowIsChecked.
     */
    override fun setProperty(newValue: String?, propertyName: String?, ctrlName: String?, arrayCtrlName: String, indexPath: Any?) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowCtrlProperty(newValue, propertyName, indexPath as? Map<Any, Any>, ctrlName)
            }
        }
    }

    /**
     * Makes the same protocol call as setProperty with the same arguments, so both methods update
     * a row control property in the same way.
     */
    override fun setArrayRowsCtrlProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?
    ) {
        formPage2.dataVMSet.readVM {
            it.firstOrNull { vm ->
                vm is ArrayRowControlFCProtocol && vm is ViewVM && vm.name == arrayCtrlName
            }?.let {
                    arrayRowCtrl ->
                (arrayRowCtrl as ArrayRowControlFCProtocol).setArrayRowCtrlProperty(newValue, propertyName, indexPath as? Map<Any, Any>, ctrlName)
            }
        }
    }
}
