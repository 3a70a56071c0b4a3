/*
 * Reads a photo-group form control's JSON config into string settings with defaults. Photo count
 * limits come from the nested "photo" object, the "slots" array becomes SlotItem entries, and the
 * group count and edit flags come from top-level keys, all resolved once in init.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.widget.bean.PhotoBean

class FormGroupPhotoBean(params: JsonObject) : ControlBean(params) {

    //属性布局
    var photo: PhotoBean? = null

    var initGroups = "1"
    var allowEditGroup = "0"
    var maxGroups = "10"
    var slots: MutableList<SlotItem> = mutableListOf()

    //拍照数控制
    var _maxNumber = ""
    var _minNumber = ""
    var _suggestNumber = ""

    var photoJson: JsonObject? = null

    init {
        // The limits stay empty unless "photo" is a JSON object; each is looked up with its
        // current empty value as the fallback.
        if (params.has("photo") && params["photo"].isJsonObject) {
            photoJson = params["photo"].asJsonObject
            photoJson?.let {
                _maxNumber = getJsonStr(it,"maxnumber",_maxNumber)
                _minNumber = getJsonStr(it,"minnumber",_minNumber)
                _suggestNumber = getJsonStr(it,"suggestnumber",_suggestNumber)


            }
        }

        if (params.has("slots") && params["slots"].isJsonArray){
            // Clearing first makes slots hold exactly the entries of this array.
            slots.clear()
            val dataArray: JsonArray = params["slots"].asJsonArray
            val sizeTotal = dataArray.size()
            for (i in 0 until sizeTotal) {
                //循环
                val itemData = dataArray[i].asJsonObject
                // Each slot element is read as an object, and its three fields are kept as raw
                // strings with an empty fallback.
                slots.add(SlotItem(
                    getJsonStr(itemData,"code",""),
                    getJsonStr(itemData,"title",""),
                    getJsonStr(itemData,"required","")
                ))
            }
        }

        if (params.has("initgroups")){
            initGroups = params["initgroups"].asString ?: "1"
        }
        // When the key is absent, maxgroups is explicitly set to "10", the same value as its field
        // default.
        if (params.has("maxgroups")){
            maxGroups = params["maxgroups"].asString ?: "10"
        }else{
            maxGroups = "10"
        }
        if (params.has("alloweditgroup")){
            allowEditGroup = params["alloweditgroup"].asString ?: "0"
        }
    }

    /**
     * Holds one slot's code, title and required flag, all as strings.
     */
    class SlotItem(var code: String, var title: String, var required: String)

}
