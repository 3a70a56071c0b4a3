/*
 * Holds visible and expanded flags; autoExpandPending defaults to false when omitted.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class ExpandUi(
    val visible: Boolean,
    val expanded: Boolean,
    val autoExpandPending: Boolean = false,
)
