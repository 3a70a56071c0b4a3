/*
 * Sub-view that fills time and location text from a TimeLineBackLocationBean. init inflates the
 * layout and binds both TextViews, so it must come before refresh. A bean of any other type leaves
 * the views as they are.
 */
package com.ixrenix.quarora.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.timeline.bean.TimeLineBackLocationBean
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean

class TimeLineSubLbs : TimeLineItemView.TimeLineItemSubView {

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_timeline_lbs, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvLocation = view.findViewById(R.id.tv_location)
        return view
    }

    lateinit var tvTime: TextView
    lateinit var tvLocation: TextView

    override fun refresh(data: TimeLineBaseBean) {
       if (data is TimeLineBackLocationBean){
           tvTime.text=data.time
           tvLocation.text=data.address
       }
    }


}
