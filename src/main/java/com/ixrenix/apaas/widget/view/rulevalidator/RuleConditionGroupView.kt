/*
 * Draws one rule group from a RuleGroupUi value: an optional title, a result badge, a stacked list
 * of condition rows and an optional trailing operator. The constructor inflates the group layout
 * and caches its four child views. After that, bind can be called any number of times, and each
 * call repaints the whole group from the value alone. Condition rows are RuleConditionView
 * children that are reused across binds. The IntentSink is passed down to each of them unchanged,
 * and this view sends no intents of its own.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleBadge
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleConditionUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleGroupUi

/**
 * 规则分组控件 VO 版：一组条件 + 组结果（不达标 ✕ / 达标 ✓）+ 组末尾运算符。
 *
 * 只持有自己的子节点引用；对自身无 setData/refresh API，调用[bind]时按 [RuleGroupUi] 整组重渲染。
 * 下钻到 [RuleConditionView] 仍是值接收 + [bind]；事件一律经 [IntentSink] 上抛。
 */
class RuleConditionGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val groupTitle: TextView
    private val groupResultText: TextView
    private val conditionsContainer: LinearLayout
    private val tvOperatorTail: TextView

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Inflating with attachToRoot true places the layout's views under this LinearLayout, and
        // it must run before the findViewById lookups below or they would find nothing.
        LayoutInflater.from(context).inflate(R.layout.view_rule_validator_group, this, true)
        groupTitle = findViewById(R.id.tv_group_title)
        groupResultText = findViewById(R.id.tv_group_result)
        conditionsContainer = findViewById(R.id.layout_group_conditions)
        tvOperatorTail = findViewById(R.id.tv_group_operator)
    }

    fun bind(ui: RuleGroupUi, sink: IntentSink) {
        // 标题为空时隐藏
        if (ui.title.isNullOrEmpty()) {
            groupTitle.visibility = View.GONE
        } else {
            groupTitle.visibility = View.VISIBLE
            groupTitle.text = ui.title
        }
        renderBadge(ui.badge)
        renderConditions(ui.conditions, sink)
        // 组末尾的运算符
        renderOperatorTail(ui.operatorTail)
    }

    // 组结果角标：VO 决策应显示哪个态，View 只按态取色/取 drawable 渲染
    private fun renderBadge(badge: RuleBadge) {
        // HIDDEN only hides the badge; text, colour, icon and background from an earlier bind stay
        // on the view until a visible state sets all four again.
        when (badge) {
            RuleBadge.HIDDEN -> groupResultText.visibility = View.GONE
            RuleBadge.QUALIFIED -> {
                groupResultText.visibility = View.VISIBLE
                groupResultText.text = "达标"
                groupResultText.setTextColor(Color.parseColor("#09AA57"))
                // The icon is applied only when the lookup returns a bitmap; on null the start
                // drawable keeps whatever an earlier bind set.
                IconCache.getIcon(context, "checkmark", context.getColor(R.color.green), 16)
                    ?.let { groupResultText.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(resources, it), null, null, null) }
                groupResultText.setBackgroundResource(R.drawable.bg_rule_item_qualified)
            }
            RuleBadge.UNQUALIFIED -> {
                groupResultText.visibility = View.VISIBLE
                groupResultText.text = "不达标"
                groupResultText.setTextColor(Color.parseColor("#F43F4F"))
                IconCache.getIcon(context, "close", context.getColor(R.color.red), 16)
                    ?.let { groupResultText.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(resources, it), null, null, null) }
                groupResultText.setBackgroundResource(R.drawable.bg_rule_item_unqualified)
            }
        }
    }

    private fun renderConditions(list: List<RuleConditionUi>, sink: IntentSink) {
        val size = list.size
        // 复用已有子View：先裁掉多余的，不足的在循环里补建
        val childCount = conditionsContainer.childCount
        // Trimming from the end keeps children 0 until size for reuse: with 5 children and 3
        // conditions, removeViews(3, 2) drops indices 3 and 4, and an empty list removes every
        // child.
        if (size < childCount) {
            conditionsContainer.removeViews(size, childCount - size)
        }
        for (i in 0 until size) {
            // Each existing child is cast to RuleConditionView, since this loop is what adds them;
            // with 3 children and 5 conditions, indices 0 to 2 are rebound while 3 and 4 are
            // created and appended.
            val view = if (i < conditionsContainer.childCount) {
                conditionsContainer.getChildAt(i) as RuleConditionView
            } else {
                RuleConditionView(context).also { conditionsContainer.addView(it) }
            }
            view.bind(list[i], sink)
        }
    }

    // 组末尾的组间运算符
    private fun renderOperatorTail(tail: String?) {
        // A null tail hides the operator; an empty string still shows the view, with no text.
        if (tail == null) {
            tvOperatorTail.visibility = View.GONE
        } else {
            tvOperatorTail.visibility = View.VISIBLE
            tvOperatorTail.text = tail
        }
    }
}
