package com.ixrenix.apaas.widget.view.rulevalidator.state

/**
 * RuleObjectUi: 对象分组 UI 模型。
 */
data class RuleObjectUi(
    val key: String,
    val nameSegments: List<String>,
    val indicators: List<RuleIndicatorUi>,
)
