/*
 * Inflates a picker layout and hosts it as its only child, so this view's size always follows that
 * inflated content. The child is added once at construction. In measurement the child receives
 * this view's incoming specs unchanged, and this view then takes on the child's measured width and
 * height. Layout places the child at the top-left corner, spanning the given width.
 */
package com.ixrenix.apaas.engine.newapproval.ui.selectperson

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.utils.DisplayUtil

/**
 * Description: 选人控件
 */
class ApprovalTargetPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated without attaching to this view, so the init block can add it once
     * with explicit match-parent width and wrap-content height params.
     */
    private val layout: View = LayoutInflater.from(context)
        .inflate(R.layout.nu_layout_approval_target_picker, this, false)

    private val icon = layout.findViewById<View>(R.id.ic_selection)
    private val list = layout.findViewById<RecyclerView>(R.id.selected_list)

    init {
        addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 布局测量 - 子布局按本控件的测量规格测量
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val parentHeight = MeasureSpec.getSize(heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // The child sees exactly the constraints this view was given, so an AT_MOST or UNSPECIFIED
        // height lets it wrap its own content.
        layout.measure(widthMeasureSpec, heightMeasureSpec)
        // This replaces whatever size the super call stored, so this view reports the content's
        // size rather than the parent's offer.
        this.setMeasuredDimension(layout.measuredWidth, layout.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The child is placed at this view's own top-left corner, and is only as tall as its own measured
        // height rather than reaching the given bottom.
        layout.layout(0, 0, r - l, layout.measuredHeight)
    }
}
