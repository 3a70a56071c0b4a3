package com.ixrenix.apaas.widget.view.rulevalidator.state

/**
 * RuleUiIntent: UI 层抽象的用户行为事件。
 */
sealed class RuleUiIntent {
    /** 进入某条件项的编辑模式。 */
    data class EnterModify(val conditionId: String) : RuleUiIntent()
    /** 取消某条件项的编辑模式。 */
    data class CancelModify(val conditionId: String) : RuleUiIntent()
    /** 确认某条件项的编辑。 */
    data class ConfirmModify(val conditionId: String) : RuleUiIntent()
    /** 指标值输入变化 */
    data class ValueChange(val conditionId: String, val indicatorId: String, val objectId: String, val rawInput: String) : RuleUiIntent()
    /** 折叠/展开切换 */
    object ToggleExpand : RuleUiIntent()
    /** 点击了 Tips 按钮 */
    object ClickTips : RuleUiIntent()
    /** 点击了 AI 判定详情按钮 */
    object ClickAiDetail : RuleUiIntent()
    /** 点击了重试按钮 */
    object ClickRetry : RuleUiIntent()
}
