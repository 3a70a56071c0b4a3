/*
 * Extends CtrlOperation with browser-style navigation on a named control: reload, back and
 * forward, each with a Boolean query before moving.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface WebviewCtrlOperation : CtrlOperation {
    fun reload(ctrlName: String)
    fun goBack(ctrlName: String)
    fun canGoBack(ctrlName: String): Boolean
    fun goForward(ctrlName: String)
    fun canGoForward(ctrlName: String): Boolean
}
