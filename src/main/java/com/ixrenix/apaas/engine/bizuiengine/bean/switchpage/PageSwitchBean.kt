/*
 * Parses a page-switch JSON object into a mode, page references, menu views and event triggers.
 * Each array is built element by element from the matching JSON array.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean

/**
 * PageRef，ViewBean，EventTriggerBean，
 * */
class PageSwitchBean(param: JsonObject) : BaseBean(param) {

    val mode: String
    val pageRefs: Array<PageRefBean>
    val menu: Array<ViewBean>
    val eventList: Array<EventTriggerBean>

    init {
        mode = getAsString(param, "mode")

        pageRefs = getAsArray(param, "pagerefs").map {
            PageRefBean(it.asJsonObject)
        }.toTypedArray()

        // mapNotNull drops every entry for which createBeanNoException returns null, so menu can
        // be shorter than its JSON array. pageRefs and eventList keep one element per entry.
        menu = getAsArray(param, "menu").mapNotNull {
            ViewBean.createBeanNoException(it.asJsonObject, null)
        }.toTypedArray()

        eventList = getAsArray(param, "eventlist").map {
            EventTriggerBean(it.asJsonObject)
        }.toTypedArray()

    }
}
