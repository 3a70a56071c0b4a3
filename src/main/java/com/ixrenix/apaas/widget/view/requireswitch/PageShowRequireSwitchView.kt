/*
 * Builds a 48dp row, aligned to the end, with a label and a switch for showing only required form
 * fields. A caller chains setCheckedListener and initView in either order, because the switch
 * handler reads checkedListener only when the switch changes. When hidden, no children are
 * attached and onMeasure forces a zero height, so the row stays in the layout but takes no space.
 */
package com.ixrenix.apaas.widget.view.requireswitch

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil

class PageShowRequireSwitchView(context: Context) : LinearLayout(context),
    FormViewBehavior<String> {

    /**
     * Called with the new state only when the switch differs from isRequiredChecked.
     */
    private var checkedListener: ((checked: Boolean) -> Unit)? = null
    private var isHidden = false

    /**
     * 表单是否必填勾选
     */
    var isRequiredChecked: Boolean = false

    fun setCheckedListener(listener: (checked: Boolean) -> Unit): PageShowRequireSwitchView {
        checkedListener = listener;
        return this
    }

    fun initView(isHidden: Boolean): PageShowRequireSwitchView {
        this.isHidden = isHidden
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(48f)
        )
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setPadding(0, 0, 0, 0)
        val label = TextView(context).apply {
            text = "仅显示必填字段"
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = DisplayUtil.dp2px(4f)
                }
            textSize = 14f
        }
        val switch = Switch(context).apply {
            isChecked = false
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = DisplayUtil.dp2px(12f)
            }
            setOnCheckedChangeListener { _, checked ->
                if (isRequiredChecked != checked) {
                    isRequiredChecked = checked
                    checkedListener?.invoke(checked)
                }
            }
        }
        // When hidden, the label and switch are still created but never attached.
        if (!isHidden) {
            addView(label)
            addView(switch)
        }
        return this
    }

    override fun getView(): View {
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always EXACTLY, whatever the parent asks: 0 when hidden, otherwise 48dp in
        // pixels. The width spec passes through unchanged.
        super.onMeasure(
            widthMeasureSpec,
            if (isHidden) MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
            else MeasureSpec.makeMeasureSpec(DisplayUtil.dp2px(48f), MeasureSpec.EXACTLY)
        )
    }

    /**
     * Empty because this view shows no form data.
     */
    override fun refresh(data: FormViewData<String>) {

    }

}
