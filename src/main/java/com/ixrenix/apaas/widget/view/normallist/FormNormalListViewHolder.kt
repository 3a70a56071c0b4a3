/*
 * Holds a row's container, checkbox and arrow views, which the adapter fills in after inflation;
 * each stays null if the layout lacks it or the container has another type.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.widget.view.common.ReuseViewHolder

class FormNormalListViewHolder(itemView: View, viewType: Int) :
        ReuseViewHolder(itemView) {

    var layoutContainer: FormDynamicView? = null
    var checkBox: CheckBox? = null
    var arrowView: ImageView? = null
    var viewType: Int? = viewType
}
