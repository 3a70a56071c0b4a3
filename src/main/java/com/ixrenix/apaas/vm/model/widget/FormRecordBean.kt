/*
 * Reads recording settings from params as strings with defaults: source "0", storage "storage",
 * maxnumber "1", maxduration "5" and quality "0"; none of them is parsed into a number here.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormRecordBean(params: JsonObject) : ControlBean(params) {
    val source: String
    val storage: String
    val maxNumber: String
    val maxDuration: String
    val quality: String
    //录音:source录制源:0－麦克风;storage存储策略:"storage"－永久存储,"temp"－临时存储
    init {
        source = getJsonStr(params, "source","0")
        storage = getJsonStr(params, "storage","storage")
        maxNumber = getJsonStr(params, "maxnumber","1")
        maxDuration = getJsonStr(params, "maxduration","5")
        quality = getJsonStr(params, "quality","0")//0-普通音质;1-较好音质;2－高音质。
    }
}
