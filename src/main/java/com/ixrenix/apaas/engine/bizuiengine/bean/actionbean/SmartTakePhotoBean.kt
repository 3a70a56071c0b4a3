/*
 * Supplies camera-capture settings for a smart photo action. Each setting is reread from the
 * stored JSON on every access, and a fixed fallback is used when the read string is empty.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class SmartTakePhotoBean(p: JsonObject) : ActionBean(p) {

    /**
     * Kept so the getters below can reread it, which means later edits to this JsonObject show up
     * in their results.
     */
    private val params: JsonObject = p

    /**
     * An empty value falls back to the default: compression "" gives "4", while "2" stays "2".
     */
    val compression: String
        get() = getAsString(params, "compression").takeIf{ it.isNotEmpty() } ?: "4"

    val maxnumber: String
        get() = getAsString(params, "maxnumber").takeIf{ it.isNotEmpty() } ?: "30"

    /**
     * There is no fallback here, so an empty read stays empty, the same as with handler.
     */
    val watermark: String
        get() = getAsString(params, "watermark")

    val storage: String // 存储位置
        get() = getAsString(params, "storage").takeIf{ it.isNotEmpty() } ?: "storage"

    val blurcheck: String
        get() = getAsString(params, "blurcheck").takeIf{ it.isNotEmpty() } ?: "0"

    val lightcheck: String
        get() = getAsString(params, "lightcheck").takeIf{ it.isNotEmpty() } ?: "0"

    val fakecheck: String
        get() = getAsString(params, "fakecheck").takeIf{ it.isNotEmpty() } ?: "0"

    val adjustablescene: String
        get() = getAsString(params, "adjustablescene").takeIf{ it.isNotEmpty() } ?: "1"

    val allowfocaladjust: String
        get() = getAsString(params, "allowfocaladjust").takeIf{ it.isNotEmpty() } ?: "0"

    val handler: String
        get() = getAsString(params, "handler") // 拍照加载器

    /**
     * Always "1", and like source it ignores the JSON.
     */
    val uploadinstantly: String
        get() = "1" // 立即上传文件

    val source: String
        get() = "camera" // 默认是camera


}
