/*
 * Horizontal LinearLayout that fills its parent's width, wraps its height, centers its children
 * and pads 4dp on the right and bottom, all set once in init.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol

class FilterItemContainer(context: Context) : LinearLayout(context), NotRebuildViewProtocol {

    init {
        this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        this.setPadding(0, 0, DisplayUtil.dp2px(4F),  DisplayUtil.dp2px(4F))
        this.gravity = Gravity.CENTER
    }
}
