/*
 * Collects the names of offline models to download from the "modelnames" array, in array order.
 * The names are exposed as a new array on every read.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 离线模板下载
 */
internal class OfflineModelRequestBean(param: JsonObject) :ActionBean(param) {

    /**
     * 需要下载的模板名称
     */
    private val _modelNames = mutableListOf<String>()
    init {
        getAsArray(param, "modelnames").forEach {
            // Each element is read with Gson's asString, which throws for JSON objects.
            val modelName = it.asString
            _modelNames.add(modelName)
        }
    }


    val modelNames: Array<String>
        get() {
            // Copies the list on each access, so the stored names stay unchanged.
            return _modelNames.toTypedArray()
        }
}
