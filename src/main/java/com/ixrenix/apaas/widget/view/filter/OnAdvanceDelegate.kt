/*
 * Callbacks through which filter views pass a popup's content layout on show, reset and close.
 */
package com.ixrenix.apaas.widget.view.filter

import android.widget.LinearLayout

interface OnAdvanceDelegate {
    fun onReset(contentView: LinearLayout?)
    fun onShow(contentView: LinearLayout?)
    fun onClose(contentView: LinearLayout?, tag: Boolean)
}
