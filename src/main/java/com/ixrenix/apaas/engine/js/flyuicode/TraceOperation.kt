/*
 * Declares a custom tracing hook exposing an optional span probe and an end call.
 */
package com.ixrenix.apaas.engine.js.flyuicode

import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe

/**
 *自定义埋点功能接口：
 */
interface TraceOperation {

    val spanProbe: SpanProbe?

    /**
     * 埋点结束，使用方请结束相应的事件
     */
    fun end()

}
