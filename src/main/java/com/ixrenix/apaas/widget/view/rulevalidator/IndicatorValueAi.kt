/*
 * Pairs an object id with its value, which may be null.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

data class IndicatorValueAi(
    var objectid: String="",
    var value: String?=null
)
