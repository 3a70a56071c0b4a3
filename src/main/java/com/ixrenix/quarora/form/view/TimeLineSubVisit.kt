/*
 * Sub-view for a TimeLineVisitBean: a title with the minutes in store, the address, and one
 * TextView row per recordDetail entry. init binds these views, so it must run first. Beans of
 * other types are ignored.
 */
package com.ixrenix.quarora.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineVisitBean

class TimeLineSubVisit : TimeLineItemView.TimeLineItemSubView {

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_timeline_visit, parent, false)
        tvTitle = view.findViewById(com.ixrenix.apaas.vm.R.id.tv_title)
        tvAddress = view.findViewById(R.id.tv_address)
        layoutDetail = view.findViewById(R.id.layout_detail)
        return view
    }

    lateinit var tvTitle: TextView
    lateinit var tvAddress: TextView
    lateinit var layoutDetail: LinearLayout

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineVisitBean) {
            // A blank minutes value is replaced with "0" on the bean itself. The title then reads
            // 在店时长: 0 分钟, and later reads of data.minutes also see "0".
            if (StringUtil.isBlank(data.minutes)) {
                data.minutes = "0"
            }
            tvTitle.text = "在店时长: ${data.minutes} 分钟"
            tvAddress.text = data.address
            // Clearing first stops a reused view from piling up rows from earlier beans. An empty
            // recordDetail leaves the area empty.
            layoutDetail.removeAllViews()
            for (s in data.recordDetail) {
                val textView = TextView(layoutDetail.context)
                textView.text = s
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the full width
                // and wraps its height.
                layoutDetail.addView(textView, LinearLayout.LayoutParams(-1, -2))
            }
        }
    }
}
