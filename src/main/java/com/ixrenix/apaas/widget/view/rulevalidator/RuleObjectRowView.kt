/*
 * Shows one object block: its name as dot-marked text segments in a FlexboxLayout, followed by one
 * RuleIndicatorRowView for each indicator. bind rebuilds the name only when the value differs from
 * the last one bound. It always passes indicators down, because each row skips unchanged data
 * itself. Indicator rows are reused by position: extras are removed from the end and missing rows
 * are appended.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleObjectUi

/**
 * 单个对象块。
 * 同一个 View 每次 bind 换 [RuleObjectUi]，内部子 View 池重用。
 */
class RuleObjectRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val flexLayout: FlexboxLayout
    private val indicatorsContainer: LinearLayout
    /**
     * Last bound value; equality with it means the name segments need no rebuild.
     */
    private var current: RuleObjectUi? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.view_rule_validator_object, this, true)
        flexLayout = findViewById(R.id.flex_layout)
        indicatorsContainer = findViewById(R.id.layout_indicators_container)
    }

    /**
     * @param sink 事件出口：本对象内部的 IndicatorRowView 需要把用户事件交给它。
     */
    fun bind(ui: RuleObjectUi, sink: IntentSink) {
        // 值相等说明整个 ObjectUi 没变
        if (ui == current) {
            // 子 IndicatorRowView 的 bind 内部会自己剪枝，直接下发
            renderIndicators(ui, sink)
            return
        }
        current = ui
        renderName(ui.nameSegments)
        renderIndicators(ui, sink)
    }

    private fun renderName(segments: List<String>) {
        // Name views are not pooled; every changed value recreates all segments.
        flexLayout.removeAllViews()
        segments.forEach { seg -> flexLayout.addView(buildSegment(seg)) }
    }

    private fun buildSegment(label: String): TextView {
        val iconSize = DisplayUtil.dp2px(4f)
        // mutate() keeps this drawable's state apart from others loaded from the same resource.
        val icon = context.getDrawable(R.drawable.bg_rule_radio)!!.mutate().apply {
            setBounds(0, 0, iconSize, iconSize)
        }
        return TextView(context).apply {
            layoutParams = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.MATCH_PARENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
            )
            setTextColor(Color.parseColor("#303133"))
            textSize = 14f
            text = "  $label"
            gravity = Gravity.CENTER_VERTICAL
            // Uses the 4 dp bounds set above rather than the intrinsic size.
            setCompoundDrawables(icon, null, null, null)
            compoundDrawablePadding = DisplayUtil.dp2px(4f)
        }
    }

    private fun renderIndicators(ui: RuleObjectUi, sink: IntentSink) {
        // 调节子 View 数量以匹配 indicators.size：多出来的移除，少的 addView
        val targetCount = ui.indicators.size
        val currentCount = indicatorsContainer.childCount
        // Example: 5 rows and 3 indicators removes rows 3 and 4; 2 rows and 4 indicators rebinds
        // 0–1 and creates 2–3.
        if (targetCount < currentCount) {
            indicatorsContainer.removeViews(targetCount, currentCount - targetCount)
        }
        for (i in 0 until targetCount) {
            val row = if (i < indicatorsContainer.childCount) {
                // The cast relies on the container holding only rows added by this method.
                indicatorsContainer.getChildAt(i) as RuleIndicatorRowView
            } else {
                RuleIndicatorRowView(context).also {
                    indicatorsContainer.addView(it)
                }
            }
            // A row whose value is unchanged only takes the new sink.
            row.bind(ui.indicators[i], sink)
        }
    }
}
