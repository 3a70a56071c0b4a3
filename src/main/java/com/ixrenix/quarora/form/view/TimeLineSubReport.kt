/*
 * Sub-view that inflates the location timeline layout and binds no views, and its refresh reads
 * nothing from the bean. Per its import, it implements the sub-view interface of
 * com.ixrenix.quarora.timeline.view.TimeLineItemView.
 */
package com.ixrenix.quarora.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.view.TimeLineItemView

class TimeLineSubReport : TimeLineItemView.TimeLineItemSubView {

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_timeline_lbs, parent, false)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {

    }

}
