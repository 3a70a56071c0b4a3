/*
 * Vertical linear layout manager whose vertical scrolling can be switched off through canScroll.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class ListLayoutManager(context: Context) : LinearLayoutManager(context) {
    var canScroll = true

    override fun canScrollVertically(): Boolean {
        return canScroll
    }
}
