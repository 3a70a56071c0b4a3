/*
 * Describes one condition by id, nullable operatorTail, EditingUi flags and its RuleObjectUi list.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class RuleConditionUi(
    val id: String,
    val operatorTail: String?,
    val editing: EditingUi,
    val objects: List<RuleObjectUi>,
)
