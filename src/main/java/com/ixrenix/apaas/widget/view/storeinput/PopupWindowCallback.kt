/*
 * Events a store suggestion popup reports back to its owning field.
 */
package com.ixrenix.apaas.widget.view.storeinput

interface PopupWindowCallback {
    fun storePopupWindowWillShow()
    fun storePopupWindowDimiss()
    fun storePopupWindowListSelect()
}
