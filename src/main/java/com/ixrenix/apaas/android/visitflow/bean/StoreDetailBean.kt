/*
 * Parses a store detail block: the visitkey and missvisitpage strings, and the nested visitlist
 * object built into a VisitListBean. The name, defaultFrom, properties and pageCode getters read
 * through that list.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class StoreDetailBean(params: JsonObject) : BaseBean(params) {
    // 跳转调访事件号
    val visitKey: String
    // 未拜访对应子页面
    val missVisitPage: String

    val visitList: VisitListBean

    init {
        visitKey = getAsString(params, "visitkey")
        missVisitPage = getAsString(params, "missvisitpage")

        val visitListParam = getAsObject(params, "visitlist")
        visitList = VisitListBean(visitListParam)
    }

    /**
     * Reads visitList.param on every access, so a new ParamBean assigned to the list's var param
     * shows up here.
     */
    val name:String
        get() = visitList.param.name

    val defaultFrom:String
        get() = visitList.param.defaultFrom

    val properties:Array<DataPropertyBean>
        get() = visitList.param.properties

    val pageCode:String
        get() = visitList.pageCode


}
