package com.ixrenix.apaas.widget.view.rulevalidator.bean

import com.google.gson.JsonElement
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResultResultIndicatorValue

/**
 * 名    称     指标定义
 */

data class Indicatordefine(
    val indicatorid: String,
    val indicatorname: String,
    var decimalformat: String,
    val indicatorscript: String,
    val indicatorscripttype: String,
    var indicatorvaluetype: Int,
    val indicatorvalueunit: String,
    val scale: String,
    val inputmode: String,
    val operator:Operator,
    val options: List<Any>,
    val params: List<Any>,
    val targetvalue:  JsonElement? = null,
    val targetvalues: List<Targetvalue>,
    var indicatorvalue_ai: CalcResultResultIndicatorValue?=null
)
