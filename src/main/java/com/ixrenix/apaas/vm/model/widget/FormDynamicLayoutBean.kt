/*
 * Flattens a layout with several states into one child list. For each entry of "states", the
 * children in its "content" array are created and tagged with that state's index as "tempCode" in
 * their rawValue. The state's name is then appended to statesList. The name is added after the try
 * block, so a state whose content is missing or fails still adds its name, and statesList[i] lines
 * up with the children tagged i.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject

/*按状态分组子组件的布局，子组件记录所属状态的序号*/
class FormDynamicLayoutBean(params: JsonObject): FormLayoutBean(params) {

    var statesList: MutableList<String> = ArrayList()

    init {

        if(params.has("states")){
            val states = params.get("states").asJsonArray
            for(i in 0 until states.size()){
                val stateObj = states[i].asJsonObject
                try{
                    val contentArray = stateObj.get("content").asJsonArray
                    contentArray?.let { array ->
                        if(array.size() > 0) {
                            for(contentObj in array){
                                val viewModel = createViewBean(contentObj.asJsonObject, this)
                                if (viewModel != null) {
                                    //state tab index
                                    viewModel.rawValue.addProperty("tempCode", i)

                                    subViewModels.add(viewModel)
                                }
                            }
                        }
                    }
                }catch(e: Exception){
                    // A state whose "content" is absent or not an array ends up here, adding a
                    // name but no children.
                    e.printStackTrace()
                }

                statesList.add(getJsonStr(stateObj, "statename"))
            }
        }
    }
}
