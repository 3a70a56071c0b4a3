/*
 * Holds a graphic-code control's settings from its JSON config: the code type, defaulting to
 * qr_code, and a font size string.
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * description : 图形码插件bean
 */
class GraphicCodeBean (params:JsonObject):ControlBean(params){


    val objectType: String = getJsonStr(params, "objecttype", "qr_code")

    val fontSize: String = getJsonStr(params, "fontsize", "14")

}
