/*
 * Reads and writes state of a control named ctrlName inside the array control arrayCtrlName: any
 * property, plus hidden, readonly and required flags and a title. The flag setters accept a
 * nullable Boolean, but the flag getters return a plain Boolean.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface ArrayColCtrlOperation {
    /**
     * The property getter returns Any?, while its setter passes the new value only as a String.
     */
    fun getArrayColsCtrlProperty(
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String): Any?
    fun setArrayColsCtrlProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String)

    fun setArrayColsCtrlHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String)
    fun getArrayColsCtrlHidden(ctrlName: String?, arrayCtrlName: String): Boolean
    fun setArrayColsCtrlReadonly(
        isReadonly: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String)
    fun getArrayColsCtrlReadonly(ctrlName: String?, arrayCtrlName: String): Boolean
    fun setArrayColsCtrlRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String)
    fun getArrayColsCtrlRequired(ctrlName: String?, arrayCtrlName: String): Boolean
    fun setArrayColsCtrlTitle(title: String?, ctrlName: String?, arrayCtrlName: String)
}
