/*
 * Spreads tabs over the screen width. Before normal measuring, it counts the tabs in the first
 * child (the tab strip) that are not GONE and gives each VISIBLE tab a minimum width of the
 * display width divided by that count. TabLayout then measures with those minimums in place.
 */
package com.ixrenix.apaas.widget.view.tabboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout

class CustomTabLayout : TabLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tabContainer = getChildAt(0) as ViewGroup
        val childCount = tabContainer.childCount
        //如果count为0，跳过宽度计算
        if (childCount != 0) {
            //计算可视化item个数
            var visibleChildCount = 0
            for (i in 0 until childCount) {
                if (tabContainer.getChildAt(i).visibility != View.GONE) {
                    visibleChildCount++
                }
            }
            //根据屏幕宽度 计算每个tab的最小宽度
            val displayMetrics = context.resources.displayMetrics
            //如果item大小为0  默认 至少为1 防止崩溃
            if (visibleChildCount == 0) visibleChildCount = 1
            // Example: a 1080 px wide display with 3 non-GONE tabs gives each a 360 px minimum;
            // the display width is used, not the measure spec.
            val minWidth = displayMetrics.widthPixels / visibleChildCount
            //给每个tab设置最小宽度
            for (i in 0 until childCount) {
                val child = tabContainer.getChildAt(i)
                // INVISIBLE tabs are counted in the divisor but keep their own minimum width.
                if (child.visibility == View.VISIBLE) child.minimumWidth = minWidth
            }
        }
        // Must run after the minimums are set so the measure pass uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
