/*
 * Holds the settings of a pick-list control from its JSON config. It turns each entry of the
 * options array into a PickListOptionValue carrying its key, its text, its selected flag and the
 * control's multiselect setting.
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import java.util.ArrayList

/**
 * description : 业务对象多选插件
 */
class FormPickListBean(params:JsonObject) :ControlBean(params){

    val multiSelectAble: String = getJsonStr(params, "multiselectable", "0")

    val filterTitle: String = getJsonStr(params, "filtertitle", "关键字搜索")

    val pageAble: String = getJsonStr(params, "pageable", "0")

    var hiddenClearBtn: String = getJsonStr(params, "hiddenclearbtn", "0")

    /**
     * Stays null, not empty, when the config has no options key.
     */
    var optionsValue: List<PickListOptionValue>? = null


 init {
     if (params.has("options")) {
         val optionsValue = ArrayList<PickListOptionValue>()
         val optionsValueJsonArray = params.get("options").asJsonArray
         for (index in 0 until optionsValueJsonArray.size()) {
             val itemJsonObj = optionsValueJsonArray.get(index).asJsonObject
             // multiSelectAble is passed into every option, which works because it is declared,
             // and so initialised, before this init block.
             optionsValue.add(PickListOptionValue(getJsonStr(itemJsonObj, "key"),
                     getJsonStr(itemJsonObj, "text"),
                     multiSelectAble,
                     getJsonStr(itemJsonObj, "isselected")))
         }
         this.optionsValue = optionsValue
     }
 }





}
