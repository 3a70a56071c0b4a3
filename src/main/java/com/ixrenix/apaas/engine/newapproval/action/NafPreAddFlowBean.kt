/*
 * Turns the JSON configuration of an action that starts a new approval flow into typed fields. The
 * fields are a mode, the process define key, an optional data getter from "param" and a version
 * that stays "0" unless "newversion" is present.
 */
package com.ixrenix.apaas.engine.newapproval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class NafPreAddFlowBean(p: JsonObject): ActionBean(p) {

    val mode = getAsString(p, "mode");
    val af_processdefinekey = getAsString(p, "af_processdefinekey");
    var param: DataGetterBean? = null
    var version = "0"

    init {
        // param stays null when the key is absent; the handler then passes an empty parameter map.
        if (p.has("param")) {
            val p1 = getAsObject(p, "param");
            param = DataGetterBean(p1);
        }
        if (p.has("newversion")) {
            version = getAsString(p, "newversion");
        }
    }
}
