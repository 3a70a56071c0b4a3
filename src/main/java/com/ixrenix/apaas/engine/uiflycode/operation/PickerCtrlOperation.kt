/*
 * Sets a picker control's options from an array of maps, optionally with an
 * FCPickerControlOptionSetter, or clears them by control name.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.model.FCPickerControlOptionSetter

interface PickerCtrlOperation {
    fun setPickerCtrlOptions(
        pickerCtrlName: String,
        options: Array<Map<Any, Any>>?,
        setter: FCPickerControlOptionSetter?)

    fun clearOptions(pickerCtrlName: String)
}
