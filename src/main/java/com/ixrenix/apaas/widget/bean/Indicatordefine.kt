package com.ixrenix.apaas.widget.bean

import com.ixrenix.apaas.widget.view.rulevalidator.CalcResultResultIndicatorValue

/**
 * 指标定义
 */
data class Indicatordefine(
    val indicatorid: String,
    val indicatorname: String,
    var decimalformat: String,//校验返回结果显示的小数位
    val indicatorscript: String,
    val indicatorscripttype: String,
    var indicatorvaluetype: Int,
    val indicatorvalueunit: String,
    val scale: String,//是否支持设置指标值单位
    val inputmode: String,//是否支持连续性输入
    val operator: Operator,
    val options: List<Any>,//枚举格式指标值的选项
    val params: List<Any>,//参数本质上是指标，所以该参数并不是我们在这里定义的参数
    val targetvalue: String,//指标值
    val targetvalues: List<Targetvalue>,
    var indicatorvalue_ai: CalcResultResultIndicatorValue,//AI校验时要判定的指标组，要传给后台数据的

    var mKey:String = "",//对应DataItem的objectkey,可根据指标查对象和att
    var mConditionvalue:String = ""//对应ObjectItem的objectkey
)
