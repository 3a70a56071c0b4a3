package com.ixrenix.apaas.widget.view.rulevalidator.bean

/**
 * 名    称  指标对象
 */

data class ObjectItem(
    val objectid: String="",//宿主对象编码
    val objectkeys: List<String> = listOf(),//主键字段
    val objectnames: List<String> = listOf(),//主键字段显示名
    var mConditionvalue: String ="",
    var mValueList: MutableList<ObjectValue> = arrayListOf(),//主键字段列表的值
    var objectalias: String="",
    val linkkeys: List<String> = listOf()
)
