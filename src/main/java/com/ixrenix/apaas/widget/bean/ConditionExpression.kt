package com.ixrenix.apaas.widget.bean

/**
 * @ClassName ConditionExpression
 * @Description 由 operator 与 params 组成的json表达式结构
 */
data class ConditionExpression(
    val operator : String,
    val params:  ArrayList<Param>
)
