/*
 * Bundles three visibility flags for modify, confirm/cancel and divider controls.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class EditingUi(
    val showModifyButton: Boolean,
    val showConfirmCancel: Boolean,
    val showDivider: Boolean,
)
