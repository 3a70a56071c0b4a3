/*
 * Optional hook whose default discards whatever value it is given.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface SmartProtocol {
    /**
     * 接收数据流
     */
    fun updateStreamValue(value: Any?) {

    }
}
