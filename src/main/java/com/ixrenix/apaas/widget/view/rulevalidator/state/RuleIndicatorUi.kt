package com.ixrenix.apaas.widget.view.rulevalidator.state

/**
 * RuleIndicatorUi: 单个指标行的 UI 模型。
 */
data class RuleIndicatorUi(
    val id: String,
    val conditionId: String,
    val indicatorId: String,
    val objectId: String,
    val objectKey: String,
    val headerSpan: IndicatorHeaderSpan,
    val kind: IndicatorKind,
    val editable: Editability,
    val displayText: String,
    val hint: String,
    val resultLabel: ResultLabel,
    val status: IndicatorStatus,
    val inputSpec: InputSpec?,
    val booleanOptions: List<String>?,
    val markError: Boolean,
)
