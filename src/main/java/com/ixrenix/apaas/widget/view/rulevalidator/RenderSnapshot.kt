package com.ixrenix.apaas.widget.view.rulevalidator

import com.ixrenix.apaas.widget.view.rulevalidator.presenter.Phase
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiState

/**
 * 控件渲染快照。
 *
 * 数据/状态取自 [state]，另携带渲染用的 [phase] 与 [autoExpandedOnce]。
 */
data class RenderSnapshot(
    val state: RuleUiState,
    val phase: Phase,
    val autoExpandedOnce: Boolean,
)
