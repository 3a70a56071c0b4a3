/*
 * Reads member picker settings from JSON as strings. In init, the "displaysetting" object is
 * serialized back to a JSON string, and displaySetting stays empty if that throws. The enums hold
 * the string values for scene and style.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormMemberPickerBean(params: JsonObject) : ControlBean(params) {

    /**
     * style is empty when the "style" key is absent.
     */
    var style: String = if (params.has("style")) getJsonStr(params, "style") else ""
    var searchable: String = getJsonStr(params, "searchable")
    var scene: String = getJsonStr(params, "scene")
    var displaySetting: String = ""
    /**
     * hiddenclearbtn falls back to "0".
     */
    var hiddenClearBtn: String = getJsonStr(params, "hiddenclearbtn", "0")

    init {
        val dis: JsonObject = getAsObject(params, "displaysetting")
        try {
            displaySetting = Gson().toJson(dis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    enum class SCENE(var value: String) {
        NAVIGATION("navigation"),
        PICKER("picker"),
        PICKERMULTI("pickermulti")
    }

    enum class STYLE(var value: String) {
        TREE("tree"),
        LIST("list")
    }
}
