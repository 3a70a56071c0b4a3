/*
 * Pairs one getter bean and one setter bean for a data transfer action, each built directly from
 * its matching JSON object.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

/**
 * 数据传输Bean
 * @param p JsonObject
 */
internal class DataTransferBean(p: JsonObject) : ActionBean(p) {
    /**
     * Unlike the request beans, getter and setter here are single objects rather than arrays.
     */
    val getter: DataGetterBean = DataGetterBean(getAsObject(p, "getter"))
    val setter: DataSetterBean = DataSetterBean(getAsObject(p, "setter"))
}
