package com.ixrenix.apaas.photolib.camerax

import android.view.View

/** The title bar of the watermark editing page. */
interface ICompatTitleView {
    fun setTitleText(text: String)
    fun setTitleButtonRight(text: String)
    fun setRightClickListener(listener: OnClickListener)

    interface OnClickListener {
        fun onClick(v: View?)
    }
}
