/*
 * Sort control bean used inside a filter. The JSON constructor reads the folded flag and the
 * relation; the empty constructor leaves both null.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormFilterSortBean : ControlBean {

    var folded: String? = null //1 折叠显示
    var relation: String? =
        null

    constructor(params: JsonObject) : super(params) {
        folded = getJsonStr(params, "folded")
        relation = getJsonStr(params, "relation")
    }

    constructor() : super(JsonObject()) {}

    fun isFolded(): Boolean {
        // Only the exact string "1" counts as folded; null or any other value gives false.
        return folded?.equals("1") ?: false
    }
}
