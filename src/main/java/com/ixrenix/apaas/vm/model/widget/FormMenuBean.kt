/*
 * Builds a menu's child beans from the "items" array. Each entry is turned into a bean by
 * createViewBean. A result is kept only if it is a FormMenuItemBean, and it is then added to both
 * subMenuVM and subViewModels.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormMenuBean(params: JsonObject) : ControlBean(params) {
    var subMenuVM = mutableListOf<FormMenuItemBean>()

    init {
        try {
            val items =
                if (params.has("items")) params["items"].asJsonArray else null

            if (items != null && items.size() > 0) {
                items.forEach { element ->
                    val jsonObject = element.asJsonObject
                    // This overwrites any type the entry already has, and the change is made to
                    // the caller's JSON.
                    jsonObject.addProperty("type", "menuitem")
                    val viewBean = super.createViewBean(jsonObject, this)
                    if (viewBean == null || viewBean !is FormMenuItemBean) return@forEach
                    subMenuVM.add(viewBean)
                    subViewModels.add(viewBean)

                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
