/*
 * Page model that also parses its "pageflow" JSON object into a PageFlowBean when constructed.
 */
package com.ixrenix.apaas.vm.scene.flowPage.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

/**
 * 流程页面，带有 pageflow 配置
 *
 */

class FlowPageBean(param: JsonObject, rawValue: String): PageBean(param, rawValue) {

    val pageFlow: PageFlowBean = PageFlowBean(getAsObject(param, "pageflow"))

}
