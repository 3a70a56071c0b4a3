/*
 * Holds one pick-list option and turns string or JSON flags into booleans.
 */
package com.ixrenix.quarora.picklist.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil
import java.io.Serializable

class PickListOptionValue : Serializable{
    var key = ""
    var text = ""
    var isSelected = false
    var required = false
    var multiSelectAble = false

    constructor(
        jsonObject: JsonObject
    ) : super() {
        key = JsonUtil.getJsonStr(jsonObject, "key")
        text = JsonUtil.getJsonStr(jsonObject, "text")
        var isSelectedStr = JsonUtil.getJsonStr(jsonObject, "isselected")
        var requiredStr = JsonUtil.getJsonStr(jsonObject, "required")
        // isSelected and required are true for any non-blank value except "0". So "1" or "yes"
        // give true, while "", " ", "0" or null give false. This constructor never sets
        // multiSelectAble, so it stays false.
        this.isSelected = isSelectedStr?.isNotBlank() == true && "0" != isSelectedStr
        this.required = requiredStr?.isNotBlank() == true && "0" != requiredStr
    }

    /**
     * All flags keep their default value, false.
     */
    constructor(key: String?, text: String?) : super() {
        this.key = key?: ""
        this.text = text?: ""
    }

    constructor(key: String?, text: String?, multiSelectAble: String?) : super() {
        this.key = key ?:""
        this.text = text?:""
        // multiSelectAble is stricter than the other flags: only the exact string "1" makes it
        // true.
        this.multiSelectAble = "1" == multiSelectAble
    }

    constructor(key: String?, text: String?, multiSelectAble: String, isSelected: String?) : super() {
        this.key = key ?:""
        this.text = text?:""
        this.multiSelectAble = "1" == multiSelectAble
        this.isSelected= isSelected?.isNotBlank() == true && "0" != isSelected
    }
    /**
     * PickListInnerActivity uses this constructor to copy options, passing each flag as "1" or
     * "0".
     */
    constructor(key: String?, text: String?, multiSelectAble: String, isSelected: String?, required: String?) : super() {
        this.key = key?:""
        this.text = text?:""
        this.multiSelectAble = "1" == multiSelectAble
        this.isSelected= isSelected?.isNotBlank() == true && "0" != isSelected
        this.required = required?.isNotBlank() == true && "0" != required

    }
}
