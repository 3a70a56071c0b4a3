/*
 * Callbacks for the condition pop-up's show, close and confirm events.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view

interface PopSearchAction {
    fun onShow()
    fun onClose()
    fun onConfirm()
}
