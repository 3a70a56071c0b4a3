/*
 * Caps a LinearLayout's measured height at a value set at run time, by rewriting the height
 * measure spec before the normal LinearLayout measurement runs.
 */
package com.ixrenix.apaas.widget.util

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class MaxHeightLinearLayout : LinearLayout {
    /**
     * Zero, the starting value, or any negative number leaves measurement unchanged.
     */
    private var maxHeight = 0


    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        // requestLayout makes the new cap apply at the next measure pass.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        if (maxHeight > 0) {
            var h = MeasureSpec.getSize(heightMeasureSpec);
            val hMode: Int = MeasureSpec.getMode(heightMeasureSpec)
            when (hMode) {
                MeasureSpec.AT_MOST -> {
                    h = Math.min(h, maxHeight)
                }
                MeasureSpec.UNSPECIFIED -> {
                    // When the parent sets no limit, the cap itself becomes the bound.
                    h = maxHeight
                }
                // An EXACTLY height above the cap shrinks to the cap and stays EXACTLY.
                MeasureSpec.EXACTLY -> {
                    h = Math.min(h, maxHeight)
                }
            }
            // The mode is kept, except UNSPECIFIED becomes AT_MOST, and the size changes. For example,
            // AT_MOST 2000 with a maxHeight of 1500 becomes AT_MOST 1500, and UNSPECIFIED becomes AT_MOST 1500.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, if (hMode == MeasureSpec.UNSPECIFIED) MeasureSpec.AT_MOST else hMode)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
