/*
 * A YogaLayoutS that adds item views with wrap-content height and a per-child alignSelf setting.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.ixrenix.apaas.base.component.layout.YogaLayoutS

class ObjPickerSelectLayout : YogaLayoutS {
    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attr: AttributeSet
    ) : super(context, attr)

    /**
     * minWidth is used as the child's layout width, defaulting to wrap content; alignSelf is set
     * to 2 for each added child.
     */
    fun addSelectView(item: View, minWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        val lp = YogaLayoutS.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf, 2)

        this.addView(item, lp)
    }
}
