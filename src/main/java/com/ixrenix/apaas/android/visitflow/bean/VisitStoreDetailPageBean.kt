/*
 * Extends a page bean with the storedetail object, parsed once in the constructor into a
 * StoreDetailBean that exposes the visit list fields.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

/**
 * 调访列表的pagebean
 */
class VisitStoreDetailPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {

    /**
     * 列表的组件
     */
    val storeDetailBean: StoreDetailBean

    init {
        val storeDetail = getAsObject(param, "storedetail")
        storeDetailBean = StoreDetailBean(storeDetail)

    }

}
