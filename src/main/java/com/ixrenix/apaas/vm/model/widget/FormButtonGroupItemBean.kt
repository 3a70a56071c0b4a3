/*
 * Button bean used inside a button group, with an added disabled flag.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject

class FormButtonGroupItemBean(params: JsonObject) : FormButtonBean(params)   {

    /**
     * Kept as the raw string, and "0" when the key is absent.
     */
    val disable: String = getJsonStr(params, "disabled", "0") //0/1
}
