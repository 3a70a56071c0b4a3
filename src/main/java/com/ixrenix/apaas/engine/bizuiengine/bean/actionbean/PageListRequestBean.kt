/*
 * Turns a page-list query action's JSON into typed fields. The control code and folder key are
 * read as strings. Each object in the bizproperties array is wrapped in a DataPropertyBean,
 * collected once during construction and handed out as array copies.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

// 查询数据
class PageListRequestBean(param: JsonObject) : ActionBean(param) {

    // 控件编码
    val ctrlCode = getAsString(param,"ctrlcode")

    // 文件夹key
    val folderKey = getAsString(param,"folderkey")

    // 查询条件
    val bizProperties: Array<DataPropertyBean>
        get() = _bizProperties.toTypedArray()

    /**
     * This must stay declared above the init block, because Kotlin runs initializers in order and
     * the list has to exist before init fills it.
     */
    private val _bizProperties = mutableListOf<DataPropertyBean>()

    init {
        getAsArray(param, "bizproperties").forEach {
            val asJsonObject = it.asJsonObject
            _bizProperties.add(DataPropertyBean(asJsonObject))
        }
    }
}
