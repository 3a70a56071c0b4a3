/*
 * Immutable snapshot of everything one rule row displays, with its groups held as a list.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class RuleUiState(
    val ruleName: String,
    val header: HeaderUi,
    val badge: RuleBadge,
    val backgroundStyle: BgStyle,
    val aiDetailEntry: AiDetailEntry,
    val expand: ExpandUi,
    val showTipsIcon: Boolean,
    val groups: List<RuleGroupUi>
)
