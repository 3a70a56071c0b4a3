/*
 * Contract for reading a sorter control's current value as nullable text.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface SorterValueProtocol {
    fun fetchValue():String?
}
