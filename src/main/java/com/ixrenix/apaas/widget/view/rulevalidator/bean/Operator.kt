package com.ixrenix.apaas.widget.view.rulevalidator.bean

/** Comparison operator of an indicator: its key and display text. */
data class Operator(
    val key: String,
    val text: String
)
