/*
 * Parses an object picker's settings: the "obj" definition (source, key, text, properties),
 * optional extraparams and simple flags. While reading properties it fills responseProperties in
 * the order key, text, then each named property, and maps each name to its Property.
 * queryProperties and searchQueryProperties are derived only at the end of init, after
 * obj.properties is set, because both helpers return "" while it is null.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class FormObjPickerBean(params: JsonObject) : ControlBean(params) {
    var objdatasourcefortable: String
    var queryProperties: String

    var searchQueryProperties: String

    var responseProperties = mutableListOf<String>()

    var propertyMap = mutableMapOf<String, Property>()

    var hiddenClearBtn: String

    var extraparams: DataGetterBean? = null

    var multiselectable = false
    // 获取对象列表的一些属性
    inner class Source {
        var type: String? = null
        var code: String? = null
    }

    inner class Property {
        var name: String? = null // 字段
        var title: String? = null //显示名
        var valuetype: String? = null //值类型
    }

    inner class Obj {
        var source: Source? = null
        var mark: String? = null
        var title: String? = null
        var properties: List<Property>? = null
        var key: String? = null // 主键字段
        var text: String? = null //标题字段
    }

    var obj: Obj

    /**
     * Joins key, text and the names of "text"-typed properties, then cuts at the last comma to
     * drop the trailing one; e.g. key "id", text "name", properties name (text) and age (number)
     * give "id,name,name". A null key or text is appended as "null".
     */
    private fun initQueryProperties(): String {
        if (obj.properties == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(obj.key).append(",").append(obj.text).append(",")
        if (obj.properties?.isEmpty() == false) {
            obj.properties!!.forEach {
                if ("text" == it.valuetype) {
                    stringBuilder.append(it.name).append(",")
                }
            }
        }
        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","))
    }

    /**
     * Like the query list but starts from text and skips the key field; the same example gives
     * "name,name".
     */
    private fun initSearchQueryProperties(): String {
        if (obj.properties == null) {
            return ""
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(obj.text).append(",")
        if (obj.properties?.isEmpty() == false) {
            obj.properties!!.forEach {
                if (it.name != obj.key && "text" == it.valuetype) {
                    stringBuilder.append(it.name).append(",")
                }
            }
        }
        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","))
    }

    /**
     * Keeps duplicates: key "id", text "name", properties name and age give "id,name,name,age".
     */
    fun getResponseProStr(): String {
        if (responseProperties.isEmpty()) {
            return ""
        }
        val stringBuilder = StringBuilder()
        responseProperties.forEach {
            stringBuilder.append(it).append(",")
        }
        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","))
    }

    /**
     * Same join after distinct(), so that example gives "id,name,age".
     */
    fun getSearchResponseProStr(): String {
        if (responseProperties.isEmpty()) {
            return ""
        }
        val stringBuilder = StringBuilder()
        responseProperties.distinct().forEach {
            stringBuilder.append(it).append(",")
        }
        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","))
    }

    init {
        // Placeholders; the two query strings are replaced at the end of init.
        objdatasourcefortable = ""
        queryProperties = ""
        searchQueryProperties = ""
        hiddenClearBtn = getJsonStr(params, "hiddenclearbtn", "0")

        //判断是否有扩展参数
        extraparams = if (params.has("extraparams")) {
            val extraparamJsonObj = getAsObject(params, "extraparams")
            DataGetterBean(extraparamJsonObj)
        } else {
            null
        }

        objdatasourcefortable = if (params.has("objdatasourcefortable")) {
            getJsonStr(params, "objdatasourcefortable")
        } else {
            ""
        }
        // True only for exactly "1".
        multiselectable = if (params.has("multiselectable")) {
            "1" == getJsonStr(params, "multiselectable")
        } else {
            false
        }
        val objJsonObj = getAsObject(params, "obj")
        obj = Obj()

        val sourceJsonObj = getAsObject(objJsonObj, "source")
        val source = Source()
        source.type = getAsString(sourceJsonObj, "type")
        source.code = getAsString(sourceJsonObj, "code")
        obj.source = source

        obj.mark = getAsString(objJsonObj, "mark")
        obj.title = getAsString(objJsonObj, "title")

        obj.key = getAsString(objJsonObj, "key")
        obj.text = getAsString(objJsonObj, "text")

        obj.key?.let { responseProperties.add(it) }
        obj.text?.let { responseProperties.add(it) }

        val array = getAsArray(objJsonObj, "properties")
        val properties = mutableListOf<Property>()
        if (array.size() > 0) {
            for (e in array) {
                val pro = Property()
                // A non-object element throws here and is not caught; this local obj hides the obj
                // property inside the loop.
                val obj = e as JsonObject
                pro.name = getAsString(obj, "name")
                pro.title = getAsString(obj, "title")
                pro.valuetype = getAsString(obj, "valuetype")
                properties.add(pro)
                pro.name?.let {
                    responseProperties.add(it)
                    // A repeated name replaces the earlier map entry, but both entries stay in
                    // obj.properties.
                    propertyMap[it] = pro
                }
            }
        }
        obj.properties = properties
        queryProperties = initQueryProperties()
        searchQueryProperties = initSearchQueryProperties()

    }
}
