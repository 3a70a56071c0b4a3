/*
 * One rule item: its conditions and an optional expression that combines their results.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class Ruleitem(
    val conditionExpression: ConditionExpression? = null,
    val conditions: List<Condition>
)
