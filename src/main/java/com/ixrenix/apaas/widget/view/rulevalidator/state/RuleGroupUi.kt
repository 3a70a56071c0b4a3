/*
 * Describes one group by id, nullable title, RuleBadge, nullable operatorTail and condition list.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class RuleGroupUi(
    val id: String,
    val title: String?,
    val badge: RuleBadge,
    val operatorTail: String?,
    val conditions: List<RuleConditionUi>,
)
