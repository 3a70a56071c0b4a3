/*
 * Adds history navigation and reload to the control contract; none of these five members has a
 * default.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface FCWebviewCtrlProtocol:FCControlProtocol{
    fun canGoBack():Boolean
    fun canGoForward():Boolean
    fun goForward()
    fun goBack()
    fun reload()
}
