/*
 * Gives title items a span of 4 and all other items 1, so with a span count of 4 each title fills
 * its row.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import androidx.recyclerview.widget.GridLayoutManager

import com.ixrenix.quarora.form.viewmodel.GroupNavigationModel

/**
 * 用户配置网格布局 SpanSizeLookup，标题项占满一行
 */
class UserConfigSpanSizeLookup(
    private val adapter: ApplicationFragment2.UserConfigGridAdapter
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val item: GroupNavigationModel = adapter.groupModels[position]
        return if (item.istiitle) 4 else 1
    }
}
