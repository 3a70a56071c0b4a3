/*
 * Adapts the generic UpdateValue entry point for list controls. The payload is normalized into a
 * list of row maps and passed, with its paging model, to the three-argument updateValue. fetchVMs
 * exposes rows of cell view models, which ConstraintCheckProtocol walks during validation. Both
 * hooks do nothing by default.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

interface ArrayControlProtocol : ComplexValueProtocol {

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        var valueList = if (values.dataIsList()) values.convertToList() else null
        // A map payload overrides any list. The entry under setterMixture.keyName, or the empty
        // key when setterMixture is null, is converted to a list. A null conversion becomes an
        // empty list on the next line.
        if (values.dataIsMap())
            valueList = values.convertToMap()?.get(setterMixture?.keyName ?: "")
                .run { UpdateValue(this).convertToList() }
        updateValue(setterMixture, valueList ?: emptyList(), values.pagingModel)
    }

    /**
     * 列表控件刷新值
     */
    fun updateValue(
        setterMixture: SetterMixture?,
        values: List<Map<String, Any?>>,
        pageInfo: PagingModel?
    ) {
    }

    /**
     *  获取列表行中的vm信息
     */
    fun fetchVMs(context: GetterMixture?): List<List<FormViewModel?>> {
        return emptyList()
    }
}
