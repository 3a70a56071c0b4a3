/*
 * Only indicatorid, oriValue and value must be passed; every other field defaults to empty or
 * false.
 */
package com.ixrenix.apaas.widget.bean

data class ObjectValue(
    var indicatorid: String,
    var oriValue: String, //原始值
    var value: String, //当前值
    var mConditionvalue: String = "",  //过滤条件的值
    var lastValue: String = "", //上一个临时值，用于对比判断是否改变
    var isFocus: Boolean = false, //是否是聚焦状态
    var isChange: Boolean = false //是否改变
)
