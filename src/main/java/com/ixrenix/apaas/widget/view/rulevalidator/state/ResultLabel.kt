/*
 * Pairs display text with a colour resource id as one immutable value.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class ResultLabel(
    val text: String,
    val colorRes: Int,
)
