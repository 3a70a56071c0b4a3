/*
 * Extends FCControlProtocol with setting a named property to a value at an index.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface FCCombinedCtrlProtocol :FCControlProtocol{
    fun setProperty(property: String?, value: String?, index: Int)
}
