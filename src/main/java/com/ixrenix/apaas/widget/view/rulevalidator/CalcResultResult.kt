/*
 * Holds one condition key and value with the computed values of each of its indicators.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

data class CalcResultResult(
    var conditionkey: String,var conditionvalue: String,
    var indicatorvalues: List<CalcResultResultIndicatorValue>)
