package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject

class InOutputModel(jsonObject:JsonObject) {
    var properties = mutableListOf<PropertyModel>()
    var name: String? = null                   //名称
    var objectCode: String?=null;     //对象编码
    var objectName: String?=null;     //对象名称
    var dataType: String?=null;       // 数据类型编码
    var markType: String?=null;       // 标记类型
    /**
     * A missing key gives null, but a JSON null or non-string value throws. That leaves later
     * fields null and properties possibly partial.
     */
    init {
        try {
            name  = jsonObject.get("name")?.asString
            objectCode  = jsonObject.get("objectcode")?.asString
            objectName = jsonObject.get("objectname")?.asString
            dataType = jsonObject.get("datatype")?.asString
            markType = jsonObject.get("marktype")?.asString
            jsonObject.get("properties")?.asJsonArray?.forEach {
                // Non-object entries in properties are skipped.
                if (it !is JsonObject) return@forEach
                 val propertyModel = PropertyModel(jsonObject = it)
                properties.add(propertyModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
