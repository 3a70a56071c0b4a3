/*
 * Draws one rule condition from a RuleConditionUi value: a stack of object rows, an optional
 * trailing operator inside its wrapper, and either a modify button, a confirm/cancel pair, or
 * neither. bind stores the condition id first and then renders rows, operator and buttons in that
 * order, because the button click handlers read the stored id. Object rows are reused
 * RuleObjectRowView children. Clicks leave this view only as RuleUiIntent values sent to the
 * IntentSink, each carrying the id captured at bind time.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.rulevalidator.state.EditingUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleConditionUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiIntent

/**
 * 规则条件控件 VO 版：一组对象行 + 条件末尾运算符 + 编辑态按钮（修改 / 确认取消）。
 *
 * 只持有自己的子节点引用；对自身无 setData/refresh API，调用[bind]时按 [RuleConditionUi] 整条重渲染。
 *
 * **按钮只发事件不执行动作**：showModifyButton / showConfirmCancel 由 VO 决策。
 * 点击（进入编辑 / 确认 / 取消）经 [IntentSink] 上抛。
 */
class RuleConditionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val objectsContainer: LinearLayout
    private val operatorWrapper: LinearLayout
    private val operatorTailText: TextView
    private val layoutModify: LinearLayout
    private val tvModify: TextView
    private val layoutModifyConfirm: LinearLayout
    private val tvModifyCancel: TextView
    private val tvModifyConfirm: TextView

    // 当前条件的 id（上抛修改/取消/确认意图时携带）
    private var currentConditionId: String? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        LayoutInflater.from(context).inflate(R.layout.view_rule_validator_condition, this, true)
        objectsContainer = findViewById(R.id.layout_objects_container)
        operatorWrapper = findViewById(R.id.layout_operator_wrapper)
        operatorTailText = findViewById(R.id.tv_rule_item_operator_text)
        layoutModify = findViewById(R.id.layout_modify)
        tvModify = findViewById(R.id.tv_modify_rule_item)
        layoutModifyConfirm = findViewById(R.id.layout_modify_confirm)
        tvModifyCancel = findViewById(R.id.tv_modify_rule_item_cancel)
        tvModifyConfirm = findViewById(R.id.tv_modify_rule_item_confirm)
    }

    fun bind(ui: RuleConditionUi, sink: IntentSink) {
        currentConditionId = ui.id
        renderObjects(ui, sink)
        renderOperatorTail(ui.operatorTail)
        renderEditing(ui.editing, sink)
    }

    private fun renderObjects(ui: RuleConditionUi, sink: IntentSink) {
        val size = ui.objects.size
        // 复用已有子View：先裁掉多余的，不足的在循环里补建
        val childCount = objectsContainer.childCount
        if (size < childCount) {
            // Uses the same trim-then-reuse scheme as the group view: surplus rows at the end are
            // removed, missing ones are created and appended, and each existing child must be a
            // RuleObjectRowView.
            objectsContainer.removeViews(size, childCount - size)
        }
        for (i in 0 until size) {
            val view = if (i < objectsContainer.childCount) {
                objectsContainer.getChildAt(i) as RuleObjectRowView
            } else {
                RuleObjectRowView(context).also { objectsContainer.addView(it) }
            }
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                if (i == 0) 0 else DisplayUtil.dp2px(4f)
            view.bind(ui.objects[i], sink)
        }
    }

    // 条件末尾的组内条件运算符
    private fun renderOperatorTail(tail: String?) {
        // Here the whole wrapper is hidden, not just the text view.
        if (tail == null) {
            operatorWrapper.visibility = View.GONE
        } else {
            operatorWrapper.visibility = View.VISIBLE
            operatorTailText.text = tail
        }
    }

    // 编辑态按钮的可见性由 VO 决定；View 只按 flag 显示 + 绑定上抛回调
    private fun renderEditing(ui: EditingUi, sink: IntentSink) {
        val id = currentConditionId
        // currentConditionId 理论非空；空则无法投递意图，直接不渲染
        if (id == null) return

        // showModifyButton is checked first and returns early, so if both flags are true only the
        // modify button appears.
        if (ui.showModifyButton) {
            layoutModify.visibility = View.VISIBLE
            layoutModifyConfirm.visibility = View.GONE
            // Setting the listener on every such bind replaces the old one, so a click sends the
            // id captured by the most recent bind that reached this point.
            tvModify.setOnClickListener { sink.send(RuleUiIntent.EnterModify(id)) }
            return
        }
        if (ui.showConfirmCancel) {
            layoutModify.visibility = View.GONE
            layoutModifyConfirm.visibility = View.VISIBLE
            tvModifyCancel.setOnClickListener { sink.send(RuleUiIntent.CancelModify(id)) }
            tvModifyConfirm.setOnClickListener { sink.send(RuleUiIntent.ConfirmModify(id)) }
            return
        }
        // 两组按钮都不可见
        layoutModify.visibility = View.GONE
        layoutModifyConfirm.visibility = View.GONE
    }
}
