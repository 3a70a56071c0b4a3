/*
 * Flattens one cached request condition property into a single object. Name, control code, control
 * component and comparison are read-only copies, while value starts from the source and can be
 * reassigned.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CacheDataRequestBean

/**
 * 从CacheDataRequestBean.ConditionBean.ConditionPropertyBean而来
 * 便于使用，且value属性可修改
 */
class CacheConditionProperty internal constructor(property: CacheDataRequestBean.ConditionBean.ConditionPropertyBean) {
    val name = property.name
    var value = ""
    val ctrlCode = property.ctrl.code
    val ctrlComponent = property.ctrl.component

    init {
        value = property.value
    }

    val comparison = property.comparison
}
