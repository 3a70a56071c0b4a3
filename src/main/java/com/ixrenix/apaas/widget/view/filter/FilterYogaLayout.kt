/*
 * Wrapping row container built on Yoga. Both constructors give the root node row direction, line
 * wrapping, flex-start cross alignment and padding of 12dp left, 6dp top, 8dp right and 2dp
 * bottom, converted to px. Children are appended through addChildView, which returns each child's
 * Yoga node so callers can set flex properties on it.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaWrap
import com.facebook.yoga.android.YogaLayout
import com.ixrenix.apaas.utils.DisplayUtil

class FilterYogaLayout : YogaLayout {

    constructor(context: Context) : super(context, null, 0) {
        // yogaNode is read with safe calls, so none of these settings apply while it is null.
        yogaNode?.flexDirection = YogaFlexDirection.ROW
        yogaNode?.wrap = YogaWrap.WRAP
        yogaNode?.alignItems = YogaAlign.FLEX_START
        yogaNode?.setPadding(YogaEdge.LEFT,DisplayUtil.dp2px(12F).toFloat())
        yogaNode?.setPadding(YogaEdge.TOP,DisplayUtil.dp2px(6F).toFloat())
        yogaNode?.setPadding(YogaEdge.RIGHT,DisplayUtil.dp2px(8F).toFloat())
        yogaNode?.setPadding(YogaEdge.BOTTOM,DisplayUtil.dp2px(2F).toFloat())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        yogaNode?.flexDirection = YogaFlexDirection.ROW
        yogaNode?.wrap = YogaWrap.WRAP
        yogaNode?.alignItems = YogaAlign.FLEX_START
        yogaNode?.setPadding(YogaEdge.LEFT,DisplayUtil.dp2px(12F).toFloat())
        yogaNode?.setPadding(YogaEdge.TOP,DisplayUtil.dp2px(6F).toFloat())
        yogaNode?.setPadding(YogaEdge.RIGHT,DisplayUtil.dp2px(8F).toFloat())
        yogaNode?.setPadding(YogaEdge.BOTTOM,DisplayUtil.dp2px(2F).toFloat())
    }

    fun addChildView(view: View) : YogaNode {
        // Appends at childCount, so children keep call order; a view with no layout params gets
        // MATCH_PARENT width and WRAP_CONTENT height.
        super.addView(
            view,
            this.childCount,
            view.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // Returns the node YogaLayout keeps for this view after the addView above.
        return this.getYogaNodeForView(view)
    }
}
