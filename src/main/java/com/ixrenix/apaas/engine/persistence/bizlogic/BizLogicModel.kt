/*
 * Builds a logic model from a JSON configuration string: the constructor reads the script text and
 * turns each object in the input array into an InOutputModel, and findInputModel later looks those
 * inputs up by name. Parse errors are printed and swallowed, which can leave input only partly
 * filled.
 */
package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class BizLogicModel(
    val modelLogicCode: String,
    val modelCode: String,
    val modelLogicName: String,
    val confJSON:String
) {
    lateinit var uiLogicScript: String
    val input = mutableListOf<InOutputModel>() //入参
    init {
       try{
           val jsonElement = JsonParser.parseString(confJSON)
           val conf = jsonElement as JsonObject
           uiLogicScript = conf.get("uilogicscript").asString
           conf.get("input").asJsonArray.forEach {
               if (it !is JsonObject) return@forEach
               val inOutputModel = InOutputModel(jsonObject = it)
               input.add(inOutputModel)
           }
       } catch (e: Exception) {
           e.printStackTrace()
       }
    }
    fun findInputModel(name: String?) : InOutputModel? {
        if (name == null) return null

        // On duplicate names the first match wins.
        for(item in input) {
            if (name == item.name) return item
        }
        return null
    }
}
