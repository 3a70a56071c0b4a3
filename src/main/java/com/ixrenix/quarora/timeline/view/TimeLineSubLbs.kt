/*
 * Shows the time and address of a TimeLineBackLocationBean in the layout that init inflates.
 * refresh ignores any other bean type and leaves the views unchanged.
 */
package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixrenix.quarora.timeline.bean.TimeLineBackLocationBean
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubLbs : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTime: TextView
    lateinit var tvLocation: TextView
    /**
     * Must run before refresh, because refresh writes to these lateinit fields.
     */
    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_lbs, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvLocation = view.findViewById(R.id.tv_location)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineBackLocationBean) {
            tvTime.text = data.time
            tvLocation.text = data.address
        }
    }
}
