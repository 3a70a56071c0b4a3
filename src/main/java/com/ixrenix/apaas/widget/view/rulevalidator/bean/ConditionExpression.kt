/*
 * Pairs an operator string with its parameters, which default to an empty list when omitted.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class ConditionExpression(
    val operator: String,
    val params: List<Param> = emptyList()
)
