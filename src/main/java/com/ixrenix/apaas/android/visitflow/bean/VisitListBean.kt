/*
 * Parses a visit list object into its param, built as a ParamBean, and the pagecode string.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

/**
 * 访问列表的组件
 */
class VisitListBean(params: JsonObject) : BaseBean(params) {
    /*param参数信息*/
     var param: ParamBean
    /*内容跳转页面code*/
    val pageCode: String

    init {
        param = ParamBean(getAsObject(params, "param"))
        pageCode = getAsString(params, "pagecode")
    }

}
