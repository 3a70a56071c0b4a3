/*
 * Adapts the right side of the navigation bar to the NavigationBarItem operations. It looks up the
 * right button, its text view and the extension container under the given item view once, in init.
 * Every operation first unhides the right button, so setting text, a click handler or an extension
 * view also makes the button visible. These calls change visibility directly and do not trigger
 * the bar's configSize layout pass.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.quarora_lib.R

class RightItem(itemView: View) : NavigationBarItem(itemView) {
    private lateinit var navRightBtn: LinearLayout
    private lateinit var rightTextView: TextView
    private lateinit var navRightExt: LinearLayout

    init {
        navRightBtn = itemView.findViewById(R.id.nav_right_btn)
        rightTextView = itemView.findViewById(R.id.nav_right_tv)
        navRightExt = itemView.findViewById(R.id.nav_right_ext)
    }

    fun setHidden(value: Boolean) {
        navRightBtn.visibility = if (value) View.GONE else View.VISIBLE
    }

    fun isHidden(): Boolean {
        return navRightBtn.visibility == View.GONE
    }

    /**
     * Appends without clearing earlier extension views. When called without lp, the default null
     * from the abstract declaration applies.
     */
    override fun addExtView(view: View, lp: ViewGroup.LayoutParams?) {
        setHidden(false)
        if (lp == null) {
            navRightExt.addView(view)
        } else {
            navRightExt.addView(view, lp)
        }
    }

    /**
     * A null listener removes the handler but still unhides the button.
     */
    override fun setOnClickListener(listener: OnSafeClickListener?) {
        setHidden(false)
        navRightBtn.setOnClickListener(listener)
    }

    override fun setText(text: String) {
        setHidden(false)
        rightTextView.text = text
    }
}
