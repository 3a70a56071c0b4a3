package com.ixrenix.apaas.widget.view.objpicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout

/** The chips of the picked objects, after a first child "more" button that opens the full selection list. */
class XWFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    val showMoreView: TextView = TextView(context).apply {
        text = translate("更多")
        gravity = Gravity.CENTER
    }

    init {
        addView(showMoreView, MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
