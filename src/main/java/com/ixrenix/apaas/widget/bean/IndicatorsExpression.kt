/*
 * Pairs an operator string with the ParamX list it applies to.
 */
package com.ixrenix.apaas.widget.bean

data class IndicatorsExpression(
    val operator: String,
    val params: List<ParamX>
)
