/*
 * Reads a period picker's combined unit and format from params, defaulting to "day" and "auto".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormPeriodicPickerBean(params: JsonObject) : ControlBean(params) {
    //时间段选择
    val combinedUnit: String
    val format: String
    init {
        combinedUnit = getJsonStr(params, "combinedunit", "day")
        format = getJsonStr(params, "format", "auto")
    }
}
