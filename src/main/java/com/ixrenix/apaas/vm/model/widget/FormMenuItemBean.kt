/*
 * A menu entry button whose individual flag is true only when the "individual" value read is
 * empty.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject

class FormMenuItemBean(params: JsonObject) : FormButtonBean(params) {

    var individual: Boolean

    init {
        individual = getJsonStr(params, "individual") == ""
    }
}
