/*
 * Builds a button group from its JSON by reading the group style and then turning each entry of
 * the "buttons" array into a child bean. Every entry is relabelled as type "buttongroupitem"
 * before createViewBean runs. Only results that are FormButtonGroupItemBean are kept in
 * subViewModels, in array order. Any parsing failure is caught and printed, so the group is still
 * built with whatever children were added before the failure.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormButtonGroupBean (params: JsonObject) : ControlBean(params) {
    var style = ""
    init{
        style = getJsonStr(params, "style", "group")

        try {
            val buttons = if (params.has("buttons")) {
                params.get("buttons").asJsonArray
            } else {
                null
            }

            buttons?.let {
                if (buttons.size() > 0) {
                    for (i in 0 until buttons.size()) {
                        val jsobj = buttons.get(i).asJsonObject
                        // 按钮组内的按钮统一按 buttongroupitem 创建
                        jsobj.addProperty("type", "buttongroupitem")
                        val viewModel = createViewBean(jsobj, this)
                        if (viewModel != null && viewModel is FormButtonGroupItemBean) {
                            subViewModels.add(viewModel)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
