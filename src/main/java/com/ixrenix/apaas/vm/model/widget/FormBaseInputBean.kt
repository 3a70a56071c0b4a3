/*
 * Reads the text styling keys color, fontsize and fontweight from the widget JSON while the object
 * is being built, so input control subclasses start with these values filled in.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

open class FormBaseInputBean(params: JsonObject):ControlBean(params) {
    /*页面属性*/
    var color = "" /*组件字体颜色*/
    var fontSize = "14" /*组件字体大小*/
    var fontWeight = "" /*组件加粗*/

    init {
        color = getJsonStr(params, "color", "")
        // The JSON keys are all lowercase ("fontsize", "fontweight") while the fields are camel
        // case. A missing fontsize leaves "14".
        fontSize = getJsonStr(params, "fontsize", "14")
        fontWeight = getJsonStr(params, "fontweight", "")

        // 未配置 color 时使用旧属性 textcolor
        if(TextUtils.isEmpty(color)) {
            color = getJsonStr(params, "textcolor", "")
        }
    }
}
