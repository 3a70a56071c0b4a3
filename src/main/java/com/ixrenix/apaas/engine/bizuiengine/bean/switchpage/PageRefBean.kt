/*
 * Describes one page reference in a page switch: a title, page code, function code and hidden
 * flag, all kept as raw strings.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class PageRefBean(param: JsonObject) : BaseBean(param) {
    val title: String
    val pageCode: String
    val functionCode: String
    val hidden: String

    init {
        title = getAsString(param, "title")
        pageCode = getAsString(param, "pagecode")
        functionCode = getAsString(param, "functioncode")
        // Not converted to a boolean here.
        hidden = getAsString(param, "hidden")
    }
}
