package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject

/**
 * A missing key, a JSON null or a non-primitive value gives null.
 */
class PropertyModel(jsonObject:JsonObject) {
    var name: String? =  jsonObject.get("name")?.takeIf { it.isJsonPrimitive }?.asString       //名称
    var propertyName: String? =  jsonObject.get("propertyname")?.takeIf { it.isJsonPrimitive }?.asString       //属性名称
    var objectCode: String? =  jsonObject.get("objectcode")?.takeIf { it.isJsonPrimitive }?.asString       //对象编码
    var propertyTypeCode: String? =  jsonObject.get("propertytypecode")?.takeIf { it.isJsonPrimitive }?.asString       //属性类型编码
    var propertyCode: String? =  jsonObject.get("propertycode")?.takeIf { it.isJsonPrimitive }?.asString       //属性编码
    var markType: String? =  jsonObject.get("marktype")?.takeIf { it.isJsonPrimitive }?.asString       // 标记类型
}
