/*
 * Mutable holder for one indicator's original, current, condition and last string values.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

data class ObjectValue(
    var indicatorid: String,
    var oriValue: String,
    var value:String,
    var mConditionvalue :String = "",
    var lastValue:String =""
)
