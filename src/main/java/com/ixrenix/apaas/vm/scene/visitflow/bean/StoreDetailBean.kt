/*
 * Reads a store-detail block with a visit key, a miss-visit page and a nested visit list. It also
 * exposes that list's param fields and page code as flat accessors.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class StoreDetailBean(params: JsonObject): BaseBean(params) {
    val visitKey: String = this.getAsString(params, "visitkey")
    val missVisitPage: String = this.getAsString(params, "missvisitpage")
    val visitList: VisitListBean = VisitListBean(this.getAsObject(params, "visitlist"))
    /**
     * These getters read through visitList.param on every access, so they follow any later
     * replacement of param.
     */
    val name
        get(): String = this.visitList.param.name
    val defaultFrom
        get(): String = this.visitList.param.defaultFrom
    val properties: Array<DataPropertyBean>
        get(): Array<DataPropertyBean> = this.visitList.param.properties
    val pageCode
        get(): String = this.visitList.pageCode
}
