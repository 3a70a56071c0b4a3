/*
 * Reads a pop-up subview action's settings from its JSON parameters at construction: view code,
 * width, height, title and popup mode, each taken as a string by its key.
 */
package com.ixrenix.apaas.vm.scene.popview.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class PopSubviewBean(param: JsonObject) : ActionBean(param) {
    var viewCode: String
    var viewWidth: String
    var viewHeight: String
    var viewtitle: String
    var popupMode: String


    init {
        viewCode = getAsString(param, "viewcode")
        viewWidth = getAsString(param, "viewwidth")
        viewHeight = getAsString(param, "viewheight")
        viewtitle = getAsString(param, "viewtitle")
        popupMode = getAsString(param, "popupmode")
    }
}
