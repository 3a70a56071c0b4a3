/*
 * Wires the navigation bar's left slot: the button, its label and an extra-view container are
 * looked up once from the item view, then text, clicks and visibility go to the button and added
 * views go to the container.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.quarora_lib.R

class LeftItem(itemView: View) : NavigationBarItem(itemView) {

    private val navLeftBtn: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nav_left_btn)
    private val leftTextView: TextView = itemView.findViewById<TextView>(R.id.nav_left_tv)
    private val navLeftExt: LinearLayout = itemView.findViewById<LinearLayout>(R.id.nav_left_ext)
    /**
     * A null lp uses addView without params, so the container gives default layout params; each
     * view is appended after existing children.
     */
    override fun addExtView(view: View, lp: ViewGroup.LayoutParams?) {
        if (lp == null) {
            navLeftExt.addView(view)
        } else {
            navLeftExt.addView(view, lp)
        }
    }

    /**
     * Only GONE reads as hidden, so INVISIBLE reads as shown; this toggles the button only,
     * leaving navLeftExt visible.
     */
    var isHidden: Boolean
        get() = navLeftBtn.visibility == View.GONE
        set(value) {
            navLeftBtn.visibility = if (value) View.GONE else View.VISIBLE
        }

    /**
     * A null listener clears the button's click handler.
     */
    override fun setOnClickListener(listener: OnSafeClickListener?) {
        navLeftBtn.setOnClickListener(listener)
    }

    override fun setText(text: String) {
        leftTextView.text = text
    }
}
