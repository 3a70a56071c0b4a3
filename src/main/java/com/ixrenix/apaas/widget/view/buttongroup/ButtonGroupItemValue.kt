package com.ixrenix.apaas.widget.view.buttongroup

/** One button of a button group: its text, icon name and whether it can be tapped. */
data class ButtonGroupItemValue(
    val text: String,
    val icon: String?,
    val isEnabled: Boolean
)
