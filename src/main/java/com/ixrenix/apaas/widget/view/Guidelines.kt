package com.ixrenix.apaas.widget.view

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.ixrenix.apaas.utils.DisplayUtil

// Guidelines that inset a control's content: dp from the parent's top, bottom, start or end edge.

private fun guideline(parent: ConstraintLayout, orientation: Int, beginDp: Float?, endDp: Float?): Guideline {
    val guideline = Guideline(parent.context)
    guideline.id = View.generateViewId()
    val lp = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
    lp.orientation = orientation
    beginDp?.let { lp.guideBegin = DisplayUtil.dp2px(it) }
    endDp?.let { lp.guideEnd = DisplayUtil.dp2px(it) }
    guideline.layoutParams = lp
    return guideline
}

fun createTopGuideline(parent: ConstraintLayout, dp: Float) = guideline(parent, ConstraintLayout.LayoutParams.HORIZONTAL, dp, null)

fun createBottomGuideline(parent: ConstraintLayout, dp: Float) = guideline(parent, ConstraintLayout.LayoutParams.HORIZONTAL, null, dp)

fun createStartGuideline(parent: ConstraintLayout, dp: Float) = guideline(parent, ConstraintLayout.LayoutParams.VERTICAL, dp, null)

fun createEndGuideline(parent: ConstraintLayout, dp: Float) = guideline(parent, ConstraintLayout.LayoutParams.VERTICAL, null, dp)
