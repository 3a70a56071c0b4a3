/*
 * Groups three strings, name, target and unit, into one value compared by content.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class IndicatorHeaderSpan(
    val name: String,
    val target: String,
    val unit: String,
)
