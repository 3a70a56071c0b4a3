/*
 * Pairs an indicator id with its AI-object values and its plain string values.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

data class CalcResultResultIndicatorValue(var indicatorid: String, var indicatorvalue_ai:ArrayList<IndicatorValueAi>,var indicatorvalue:ArrayList<String>)
