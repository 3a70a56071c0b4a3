/*
 * Exposes a refresh action as one DataSetterBean.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class RefreshBean(p: JsonObject): ActionBean(p) {
    /**
     * Built from the whole action JSON rather than a nested key, so the setter fields are read
     * from the top level.
     */
    val param: DataSetterBean = DataSetterBean(p)
}
