package com.ixrenix.apaas.engine.message.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The red badge with an unread count; hidden at 0. */
class UnreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        val pad = (resources.displayMetrics.density * 4).toInt()
        setPadding(pad, 0, pad, 0)
        minWidth = (resources.displayMetrics.density * 16).toInt()
        background = GradientDrawable().apply { setColor(Color.RED); cornerRadius = 100f }
    }

    fun setUnread(count: Int) {
        text = if (count > 99) "99+" else count.toString()
        visibility = if (count > 0) VISIBLE else GONE
    }

    fun setUnreadV2(count: Int) = setUnread(count)
}
