/*
 * Holds the settings of a progress chart control. Each field is read once from the constructor's
 * JSON params through the ControlBean helpers, and its Gson name matches the JSON key. Nothing
 * here validates or converts the values.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormXcProgressBean(params: JsonObject) : ControlBean(params) {

    //模板类型
    @SerializedName("template")
    var template = getJsonStr(params,"template")
    // "图表单位"
    @SerializedName("unit")
    var unit = getJsonStr(params,"unit")
    // 参考值
    @SerializedName("refvalue")
    var refvalue = getJsonStr(params, "refvalue")
    // 环形\扇形类型
    @SerializedName("style")
    var style = getJsonStr(params, "style")

    @SerializedName("linewidth")
    private var linewidth = getJsonStr(params, "linewidth")

    @SerializedName("colormap")
    var colormap: JsonArray? = getAsArray(params, "colormap")

    /**
     * Unlike the other string fields, this one passes "0" to getJsonStr as an extra argument.
     */
    @SerializedName("decimaldigits")
    var decimalDigits = getJsonStr(params, "decimaldigits", "0")


    /**
     * Lists every string field, including the inherited type, title and value. The colormap array
     * is left out.
     */
    override fun toString(): String {
        return "FormXcProgressBean{" +
                "template = '" + template + '\'' +
                ",unit = '" + unit  + '\'' +
                ",refvalue = '" + refvalue + '\'' +
                ",style = '" + style + '\'' +
                ",type = '" + type + '\'' +
                ",title = '" + title + '\'' +
                ",value = '" + value + '\'' +
                ",linewidth = '" + linewidth + '\'' +
                ",decimaldigits = '" + decimalDigits + '\'' +
                "}"
    }
}
