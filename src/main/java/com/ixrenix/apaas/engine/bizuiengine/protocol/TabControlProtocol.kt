/*
 * Contract for pushing a new value of any type, or null, into a tab control.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface TabControlProtocol {
    fun updateTabValue(value: Any?)
}
