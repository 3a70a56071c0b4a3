/*
 * Vertical container with no padding that rebuilds its children from a list of Condition entries,
 * inflating one rule-validator item row per entry.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.Condition

class IndicatorDefinesLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL
        setPadding(0, 0, 0, 0)
    }

    fun bindData(dataList: List<Condition>) {
        // Clearing first keeps repeated calls from stacking rows, and an empty list leaves no
        // children.
        this.removeAllViews()
        for ((index, item) in dataList.withIndex()) {
            // Inflated with attachToRoot false, so addView attaches each row exactly once using
            // this layout's params.
            this.addView(
                LayoutInflater.from(context).inflate(R.layout.layout_rule_validator_item, this, false)
            )
        }
    }
}
