package com.ixrenix.quarora.widget

import android.app.Activity

/**
 * Thin wrappers: the receiving Activity becomes the dialog's context; the click handler may be
 * null.
 */
fun Activity.showError(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showError(this, content, clickedHandler)
}

fun Activity.showInfo(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showInfo(this, content, clickedHandler)
}

fun Activity.showAsk(
    content: String,
    clickedHandler: ((AITipDialog.ButtonType) -> Unit)? = null
) {
    AITipDialog.showAsk(this, content, clickedHandler)
}
