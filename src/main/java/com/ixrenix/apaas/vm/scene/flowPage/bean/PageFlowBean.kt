/*
 * Parses a page-flow JSON object into event triggers, submit and binding-mark strings, and page
 * references, all read once at construction.
 */
package com.ixrenix.apaas.vm.scene.flowPage.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.PageRefBean

class PageFlowBean(param: JsonObject): BaseBean(param) {

    /**
     * Each array element must be a JSON object, and elements are wrapped in their original order.
     */
    val eventList: Array<EventTriggerBean> = getAsArray(param, "eventlist")
        .map { EventTriggerBean(it.asJsonObject) }.toTypedArray()

    val packageSubmit: String? = getAsString(param, "packagesubmit")

    val bindingMarkKey: String? = getAsString(param, "bindingmarkkey")

    val pageRefs: Array<PageRefBean> = getAsArray(param, "pagerefs")
        .map { PageRefBean(it.asJsonObject) }.toTypedArray()

}
