/*
 * Holds header text, a colour resource id and display flags; both retry flags default to false
 * when omitted.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class HeaderUi(
    val text: String,
    val textColorRes: Int,
    val showLoading: Boolean,
    val showErrorIcon: Boolean,
    val visible: Boolean,
    val showRetry: Boolean = false,
    val retryEnabled: Boolean = false,
)
