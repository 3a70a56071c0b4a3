/*
 * Describes a link action with its mode, target page code and title, plus a getter bean for
 * parameters. The getter bean is always built from the "param" object, unlike CallBean, which
 * checks for the key first.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

/**
 * LinkBean
 * @param p JsonObject
 */
internal class LinkBean(p: JsonObject) : ActionBean(p) {

    val mode: String = getAsString(p, "mode")
    val pageCode: String = getAsString(p, "pagecode")
    // 控件 getter
    val param = DataGetterBean(getAsObject(p, "param"))

    val title: String = getAsString(p, "title")
}
