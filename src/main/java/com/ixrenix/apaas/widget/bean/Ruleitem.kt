/*
 * Groups one ConditionExpression with a list of Condition entries, both non-null.
 */
package com.ixrenix.apaas.widget.bean

data class Ruleitem(
   val conditionExpression: ConditionExpression,
   val conditions: List<Condition>
)
