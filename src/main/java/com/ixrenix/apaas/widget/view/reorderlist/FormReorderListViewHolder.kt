/*
 * Holds one reorder list row's views and its item type; FormReorderListView rewrites mCount with
 * the row's index label whenever a drag moves it.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.widget.view.common.ReuseViewHolder

class FormReorderListViewHolder : ReuseViewHolder {

    var layoutRow: LinearLayout? = null
    var mFlag: ImageView? = null
    var mCount: TextView? = null
    var layoutContainer: FormDynamicView? = null

    var viewType: Int? = null

    constructor(itemView: View, itemType: Int) : super(itemView) {
        viewType = itemType
    }
}
