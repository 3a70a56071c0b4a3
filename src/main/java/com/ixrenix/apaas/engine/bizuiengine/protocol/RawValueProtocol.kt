/*
 * Contract with a single member that passes a control an untyped value, which may be null.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface RawValueProtocol{
    /**
     * 控件有些值需要特殊处理则需要获取原始值，在控件内部处理
     */
    fun  updateRawValue(values: Any?)
}
