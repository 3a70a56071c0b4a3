/*
 * Holds the settings of a cascade selection control, read from its JSON config. The settings are
 * flag-like strings plus an optionsValues list of CascadeNode built from the options array through
 * CascadeDataGenerator.
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.quarora.cascade.bean.CascadeNode
import com.ixrenix.quarora.cascade.generator.CascadeDataGenerator
import java.util.ArrayList

/**
 * description : 业务对象应用组件关系级联插件bean
 */
class FormCascadeBean(params: JsonObject) : ControlBean(params) {

    var multiSelectAble: String = getJsonStr(params, "multiselectable", "0")

    var interMediateSelectMode: String = getJsonStr(params, "intermediateselectmode", "disable")

    var textStyle: String = getJsonStr(params, "textstyle", "summary")

    var hideRoot: String = getJsonStr(params, "hideroot", "0")

    var searchAble: String = getJsonStr(params, "searchable", "1")

    var hiddenClearBtn: String = getJsonStr(params, "hiddenclearbtn", "0")

    /**
     * Stays an empty list when the config has no options key.
     */
    var optionsValues: List<CascadeNode> = ArrayList()

    init {
        if (params.has("options")) {
            val cascadeNodeList = ArrayList<CascadeNode>()
            val optionsValue = params.get("options").asJsonArray
            for (index in 0 until optionsValue.size()) {
                // Each element must be a JSON object. Entries for which createCascadeNode returns
                // null are dropped, so three options with one null node give a list of two.
                val itemJsonObj = optionsValue.get(index).asJsonObject
                // createCascadeNode返回值可能为空
                CascadeDataGenerator.createCascadeNode(itemJsonObj)?.let {cascadeNode->
                    cascadeNodeList.add(cascadeNode)
                }


            }
            this.optionsValues = cascadeNodeList
        }
    }

}
