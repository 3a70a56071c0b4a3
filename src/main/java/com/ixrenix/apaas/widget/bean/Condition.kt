/*
 * Holds one filter condition: its key and names, indicator definitions and expression, scope, and
 * selected objects. The last three fields default to empty or false and, with objects, can change
 * after the condition is built.
 */
package com.ixrenix.apaas.widget.bean

data class Condition(
    val applytype: Int,//适用类型
    val conditionkey: String,
    val conditionname: String,
    val indicatordefines: List<Indicatordefine>, //自定义标签
    val indicatormode: String, //标签模式
    val indicatorsExpression: IndicatorsExpression, //标签筛选
    var objects:MutableList<ObjectItem>,
    val scopename: String, //指定范围名
    val scopenametips: String,
    val scopeobjid: String, //领域对象
    var objectalias :String="",
    var mConditionvalue :String="",
    var isEditing: Boolean=false
)
