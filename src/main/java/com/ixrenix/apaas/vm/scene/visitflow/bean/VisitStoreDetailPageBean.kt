/*
 * A page bean that also parses the "storedetail" object into a StoreDetailBean.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitStoreDetailPageBean(param: JsonObject, rawValue: String): PageBean(param, rawValue) {
    val storeDetailBean: StoreDetailBean = StoreDetailBean(this.getAsObject(param, "storedetail"))
}
