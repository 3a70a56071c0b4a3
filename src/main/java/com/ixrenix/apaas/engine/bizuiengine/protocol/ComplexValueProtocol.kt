/*
 * Supplies default value hooks for controls whose value needs structured parsing. fetchValue
 * returns an empty FetchedValue, updateValue ignores its input, and acceptInnerCtrl and
 * isResponsible return false. shouldRequestOption returns true, so requests go ahead unless a
 * control overrides it. ArrayControlProtocol overrides updateValue to route list payloads.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture

/**
 * 需要解析复杂数据的值处理
 */
interface ComplexValueProtocol {

    fun fetchValue(getterMixture: GetterMixture?): FetchedValue {
        return FetchedValue()
    }

    fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
    }

    /**
     * 是否同时接收内部控件值
     */
    fun acceptInnerCtrl(
        ctrlCode: String,
        os: SetterMixture,
        values: Map<String, Any?>
    ): Boolean {
        return false
    }

    /**
     * 本控件是否负责传入数据元素
     */
    fun isResponsible(ctrlCode: String, context: EventContext): Boolean {
        return false
    }

    /**
     * 是否需要请求datarequest
     * @param setterMixture
     * @param inputParam 页面参数
     * @return true 表示需要请求接口，false表示不需要，默认是true
     */
    fun shouldRequestOption(setterMixture: SetterMixture, inputParam: Map<String, Any?>): Boolean {
        return true
    }

}
