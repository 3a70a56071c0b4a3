/*
 * Carries one condition's key, name, scope, indicator definitions and expression, plus mutable
 * objects, an entered value that defaults to empty and an editing flag that defaults to false.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class Condition(
    val applytype: Int,
    val conditionkey: String,
    val conditionname: String,
    val indicatordefines: List<Indicatordefine>,
    val indicatormode: String,
    val indicatorsExpression: IndicatorsExpression,
    var objects: List<ObjectItem>,
    val scopename: String,
    var mConditionvalue: String = "",
    var isEditing: Boolean = false
)
