/*
 * Data class carrying a single operator string; equality compares that string.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class IndicatorsExpression(
    val operator: String
)
