package com.ixrenix.apaas.vm.scene.popview.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * Desc closeview Action 数据实体
 */
class CloseSubviewBean(param: JsonObject) : ActionBean(param) {

}
