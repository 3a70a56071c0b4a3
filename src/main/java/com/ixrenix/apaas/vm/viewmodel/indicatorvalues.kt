/*
 * Pairs an indicator id with its source and two lists of IndicatorValueAi entries.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.widget.view.rulevalidator.IndicatorValueAi

data class indicatorvalues(

    var indicatorid: String,

    var indicatorvalue: List<IndicatorValueAi>,

    var valuesource: String,
    var indicatorvalue_ai: List<IndicatorValueAi>
)
