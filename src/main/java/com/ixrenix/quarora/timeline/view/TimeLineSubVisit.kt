/*
 * Shows a visit entry: a title with the minutes spent, the address, and one TextView row for each
 * recordDetail string. refresh acts only on TimeLineVisitBean and needs init to have bound the
 * views first.
 */
package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineVisitBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubVisit : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTitle: TextView
    lateinit var tvAddress: TextView
    lateinit var layoutDetail: LinearLayout
    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_visit, parent, false)
        tvTitle = view.findViewById(R.id.tv_title)
        tvAddress = view.findViewById(R.id.tv_address)
        layoutDetail = view.findViewById(R.id.layout_detail)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineVisitBean) {
            // A blank minutes value is replaced with "0" inside the bean itself, so later readers
            // of that bean also see "0".
            if (StringUtil.isBlank(data.minutes)) {
                data.minutes = "0"
            }
            tvTitle.text = "在店时长: ${data.minutes} 分钟"
            tvAddress.text = data.address
            // Clearing the old rows stops repeated refreshes from stacking them. Two detail
            // strings always leave exactly two rows.
            layoutDetail.removeAllViews()
            data.recordDetail.forEach {
                val tv = TextView(layoutDetail.context)
                tv.text = it
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the
                // text.
                layoutDetail.addView(tv, LinearLayout.LayoutParams(-1, -2))
            }
        }
    }
}
