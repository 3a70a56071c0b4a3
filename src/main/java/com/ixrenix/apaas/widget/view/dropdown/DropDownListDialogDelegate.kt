/*
 * Receives a DropDownListDialog's confirmed index, delete taps and every dismissal.
 */
package com.ixrenix.apaas.widget.view.dropdown

interface DropDownListDialogDelegate {
    fun onConfirm(index: Int)
    fun onDelete()
    fun onDismiss(fromUser: Boolean)
}
