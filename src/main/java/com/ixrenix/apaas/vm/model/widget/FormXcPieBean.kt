/*
 * Holds a pie chart's settings read from JSON, keeping the style options as raw strings and
 * building a list of value and name pairs in init.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormXcPieBean(params: JsonObject?) : ControlBean(params) {

    var hollow = getJsonStr(params, "hollow")
    var palette = getJsonStr(params, "palette")
    var data: MutableList<XcPieOption.DataStruct> = ArrayList()
    var showlegend = getJsonStr(params, "showlegend")  //显示图例
    var showpercentage = getJsonStr(params, "showpercentage")  //显示百分值
    var legendposition = getJsonStr(params, "legendposition")  //图例位置

    init {

        // Each "data" item needs primitive "value" and "name" fields, otherwise the exception
        // reaches the caller.
        data = ArrayList<XcPieOption.DataStruct>()
        val arr = params?.getAsJsonArray("data")
        arr?.forEach {
            val item =
                XcPieOption.DataStruct(it.asJsonObject["value"].asJsonPrimitive.asString,
                                       it.asJsonObject["name"].asJsonPrimitive.asString)
            data.add(item)
        }
    }
}
