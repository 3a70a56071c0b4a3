/*
 * Exposes array-column control actions to scripts under FlyCodeAnnotation names, and each method
 * forwards its arguments unchanged to the ArrayColCtrlOperation held by the UIFlyCodeObject base.
 * A column control is always addressed by ctrlName together with the enclosing arrayCtrlName. The
 * getters return whatever the operation reports, with no state kept here.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import com.ixrenix.apaas.FlyCodeAnnotation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback
import com.ixrenix.apaas.engine.uiflycode.operation.ArrayColCtrlOperation

/**
 * Every method's annotation name matches its Kotlin name; only the class is exposed under a name
 * different from its own.
 */
@FlyCodeAnnotation(name = "XPEFCArrayColControl")
class ArrayColsImp constructor(callback: UIFlyCodeObjectCallback) :
    UIFlyCodeObject<ArrayColCtrlOperation>(callback) {

    @FlyCodeAnnotation(name = "setProperty")
    fun setProperty(
        newValue: String,
        propertyName: String,
        ctrlName: String,
        arrayCtrlName: String
    ) {
        // Arguments keep their order, with the value and property name first and the two control
        // names last, and nothing is validated here.
        operation.setArrayColsCtrlProperty(newValue, propertyName, ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "setHidden")
    fun setHidden(isHidden: Boolean, ctrlName: String, arrayCtrlName: String) {
        operation.setArrayColsCtrlHidden(isHidden, ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "getHidden")
    fun getHidden(ctrlName: String, arrayCtrlName: String): Boolean {
        // The Boolean comes straight from the operation on every call, so nothing is cached on
        // this side.
        return operation.getArrayColsCtrlHidden(ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "setRequired")
    fun setRequired(isRequired: Boolean?, ctrlName: String?, arrayCtrlName: String) {
        // isRequired and ctrlName may be null and reach the operation as null; only arrayCtrlName
        // is non-null.
        operation.setArrayColsCtrlRequired(isRequired, ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "setReadonly")
    fun setReadonly(isReadonly: Boolean?, ctrlName: String?, arrayCtrlName: String) {
        operation.setArrayColsCtrlReadonly(isReadonly, ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "setTitle")
    fun setTitle(title: String?, ctrlName: String?, arrayCtrlName: String) {
        // A null title or ctrlName is passed through as is, the same as in setRequired and
        // setReadonly.
        operation.setArrayColsCtrlTitle(title, ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "getReadonly")
    fun getReadonly(ctrlName: String?, arrayCtrlName: String): Boolean {
        return operation.getArrayColsCtrlReadonly(ctrlName, arrayCtrlName)
    }

    @FlyCodeAnnotation(name = "getRequired")
    fun getRequired(ctrlName: String?, arrayCtrlName: String): Boolean {
        return operation.getArrayColsCtrlRequired(ctrlName, arrayCtrlName)
    }
}
