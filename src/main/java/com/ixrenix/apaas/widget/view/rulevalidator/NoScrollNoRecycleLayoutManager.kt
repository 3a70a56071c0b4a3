package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list nested in another list: it never scrolls itself and lays out every row at once. */
class NoScrollNoRecycleLayoutManager(context: Context) : LinearLayoutManager(context) {
    init {
        isItemPrefetchEnabled = false
    }

    override fun canScrollVertically(): Boolean = false

    override fun isAutoMeasureEnabled(): Boolean = true
}
