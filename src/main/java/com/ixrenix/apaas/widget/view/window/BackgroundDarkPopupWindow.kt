package com.ixrenix.apaas.widget.view.window

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * A PopupWindow that dims what lies behind it: while shown, a view of the dark colour covers the
 * anchor's window (the whole screen after darkFillScreen, else the area below the anchor).
 */
class BackgroundDarkPopupWindow(contentView: View?, width: Int, height: Int) : PopupWindow(contentView, width, height) {
    private var darkColor = Color.parseColor("#a0000000")
    private var darkStyle = -1
    private var fillScreen = false
    private var darkView: View? = null

    fun setDarkStyle(style: Int) {
        darkStyle = style
    }

    fun setDarkColor(color: Int) {
        darkColor = color
    }

    fun resetDarkPosition() {
        fillScreen = false
    }

    fun darkFillScreen() {
        fillScreen = true
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        showDark(parent, null)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        showDark(anchor, anchor)
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    override fun dismiss() {
        darkView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        darkView = null
        super.dismiss()
    }

    private fun showDark(parent: View, anchor: View?) {
        val root = parent.rootView as? ViewGroup ?: return
        if (darkView != null) return
        val top = if (!fillScreen && anchor != null) {
            val loc = IntArray(2)
            anchor.getLocationInWindow(loc)
            loc[1] + anchor.height
        } else 0
        val dark = View(parent.context)
        dark.setBackgroundColor(darkColor)
        if (darkStyle != -1) dark.animation = android.view.animation.AnimationUtils.loadAnimation(parent.context, darkStyle)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.topMargin = top
        root.addView(dark, lp)
        darkView = dark
    }
}
