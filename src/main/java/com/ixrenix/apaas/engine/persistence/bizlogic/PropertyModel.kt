package com.ixrenix.apaas.engine.persistence.bizlogic

import com.google.gson.JsonObject

/**
 * There is no catch here. A bad value throws into InOutputModel's loop, which stops adding further
 * properties.
 */
class PropertyModel(jsonObject:JsonObject) {
    var name: String? =  jsonObject.get("name")?.asString       //名称
    var propertyName: String? =  jsonObject.get("propertyname")?.asString       //属性名称
    var objectCode: String? =  jsonObject.get("objectcode")?.asString       //对象编码
    var propertyTypeCode: String? =  jsonObject.get("propertytypecode")?.asString       //属性类型编码
    var propertyCode: String? =  jsonObject.get("propertycode")?.asString       //属性编码
    var markType: String? =  jsonObject.get("marktype")?.asString       // 标记类型
}
