/*
 * Holds one condition's key and value together with the indicator values recorded under it.
 */
package com.ixrenix.apaas.vm.viewmodel

data class conditionvalues(

    var conditionkey: String,

    var conditionvalue: String,

    var indicatorvalues: List<indicatorvalues>
)
