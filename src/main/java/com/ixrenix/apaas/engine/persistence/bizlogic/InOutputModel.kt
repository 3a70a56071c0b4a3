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
     * A missing key, a JSON null or a non-primitive value gives null; a properties value
     * that is not an array gives no properties.
     */
    init {
        try {
            name  = readString(jsonObject, "name")
            objectCode  = readString(jsonObject, "objectcode")
            objectName = readString(jsonObject, "objectname")
            dataType = readString(jsonObject, "datatype")
            markType = readString(jsonObject, "marktype")
            jsonObject.get("properties")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
                // Non-object entries in properties are skipped.
                if (it !is JsonObject) return@forEach
                 val propertyModel = PropertyModel(jsonObject = it)
                properties.add(propertyModel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readString(jsonObject: JsonObject, key: String): String? {
        val element = jsonObject.get(key)
        return if (element != null && element.isJsonPrimitive) element.asString else null
    }
}
