/*
 * Holds the title, timeline marker and content container of one timeline row, looked up once when
 * the row is created.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vipulasri.timelineview.TimelineView;
import com.ixrenix.apaas.engine.approval.R;

public class TimeLineViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TimelineView mTimelineView;
    LinearLayout contentContainer;


    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.text_timeline_title);
        mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
        // viewType comes from TimeLineAdapter, which always passes 0.
        mTimelineView.initLine(viewType);
        contentContainer = itemView.findViewById(R.id.content_container);
    }
}
