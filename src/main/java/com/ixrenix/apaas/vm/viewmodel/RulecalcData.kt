package com.ixrenix.apaas.vm.viewmodel

/**
 *         计算控件公式解析后的数据结构。
 */

data class RulecalcData(var processstatus: String,var rulevalue:String,var conditionvalues:MutableList<conditionvalues>)
