/*
 * Holds one timeline row's views, looked up once per inflated item, and prepares the marker line
 * from the view type when the holder is created.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.vipulasri.timelineview.TimelineView
import com.ixrenix.apaas.engine.newapproval.R

class TimeLineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
    /**
     * The fields are non-null, so the inflated layout must contain each of these ids or
     * construction fails.
     */
    var mTimelineView: TimelineView = itemView.findViewById(R.id.time_marker)
    var title: TextView = itemView.findViewById(R.id.text_timeline_title)
    var time: TextView = itemView.findViewById(R.id.time_timeline_title)
    var contentContainer: LinearLayout = itemView.findViewById(R.id.content_container)
    var commContainer: LinearLayout = itemView.findViewById(R.id.comm_container)

    init {
        // TimeLineAdapter always reports view type 0, so every row's line is initialised the same
        // way.
        mTimelineView.initLine(viewType)
    }
}
