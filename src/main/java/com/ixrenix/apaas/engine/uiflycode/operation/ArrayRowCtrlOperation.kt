/*
 * Reads and writes per-row control state inside an array control: hidden, readonly and required
 * flags plus a named property, addressed by ctrlName, arrayCtrlName and an indexPath. The getters
 * return a plain Boolean and accept a nullable arrayCtrlName. The setters need a non-null
 * arrayCtrlName, and the flag setters take a nullable Boolean.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface ArrayRowCtrlOperation {
    /**
     * Only this hidden getter types indexPath as a map; every other method here accepts Any?.
     */
    fun getArrayRowCtrlHidden(
        ctrlName: String?, arrayCtrlName: String?, indexPath: Map<*, *>?): Boolean
    fun setArrayRowCtrlReadonly(
        isReadonly: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?)
    fun getArrayRowCtrlReadonly(
        ctrlName: String?, arrayCtrlName: String?, indexPath: Any?): Boolean
    fun setArrayRowCtrlRequired(
        isRequired: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?)
    fun setArrayRowsCtrlHidden(
        isHidden: Boolean?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?)
    fun setArrayRowsCtrlProperty(
        newValue: String?,
        propertyName: String?,
        ctrlName: String?,
        arrayCtrlName: String,
        indexPath: Any?)
}
