/*
 * Immutable recursive condition node whose params list nests child Param entries, empty by
 * default.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class Param(
    val conditionkey: String = "",
    val operator: String = "",
    val groupname: String = "",
    val params: List<Param> = emptyList()
)
