/*
 * Binds each grouped approval step to one timeline row. The row shows a marker and the first
 * trace's actName as its title, then one ConcreteContentView per trace in the group. The choice
 * code of each trace is mapped to an ApprovalStatus for colouring. Row 0 is the newest step, since
 * TimeLineActivity reverses the groups.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.detail.ProcessTraces;

import java.util.ArrayList;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineViewHolder> {
    private ArrayList<ArrayList<ProcessTraces>> feedList;
    private boolean mWithLinePadding;
    //是否结束，结束不是pending状态
    private boolean end;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public TimeLineAdapter(ArrayList<ArrayList<ProcessTraces>> feedList, boolean mWithLinePadding, boolean end) {
        this.feedList = feedList;
        this.mWithLinePadding = mWithLinePadding;
        this.end = end;
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses type 0, which TimeLineViewHolder passes to its TimelineView's initLine.
        return 0;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and inflater are taken from the parent here and reused by onBindViewHolder for
        // its drawables and content views.
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.item_timeline2, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        // Only the newest step of a process that has not ended gets the active marker in the
        // primary colour. All other rows use the plain marker tinted with the timeline background
        // colour.
        if (position == 0 && !end) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active, R.color.primary));
        } else {
            holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker), ContextCompat.getColor(mContext, R.color.timeline_bg));
        }


        ArrayList<ProcessTraces> arrayList1 = feedList.get(position);
        // dataConvert puts at least one trace in each group, so the title comes from the group's
        // first trace, which is its newest.
        ProcessTraces processTraces1 = arrayList1.get(0);
        String actName = processTraces1.getActName();

        if (actName != null) {
            holder.title.setText(actName);
        } else {
            holder.title.setText("no title");
        }

        ConcreteContentView view;
        // Holders are recycled, so the previous content views are cleared before one view is built
        // per trace.
        holder.contentContainer.removeAllViews();
        for (ProcessTraces processTraces : arrayList1) {
            view = new ConcreteContentView(mContext);
            holder.contentContainer.addView(view);
            view.initConcreteContentView();

            // Choice codes "1" to "5" map to AGREE, DISAGREE, TERMINATED, ROLLBACK and WITHDRAW in
            // that order; null or any other code stays UNKNOWN.
            ApprovalStatus approvalStatus = ApprovalStatus.UNKNOWN;
            if (processTraces.getChoice() != null) {
                switch (processTraces.getChoice()) {//Choice的枚举值
                    case "1":
                        approvalStatus = ApprovalStatus.AGREE;
                        break;
                    case "2":
                        approvalStatus = ApprovalStatus.DISAGREE;
                        break;
                    case "3":
                        approvalStatus = ApprovalStatus.TERMINATED;
                        break;
                    case "4":
                        approvalStatus = ApprovalStatus.ROLLBACK;
                        break;
                    case "5":
                        approvalStatus = ApprovalStatus.WITHDRAW;
                        break;
                }
            }
            view.setData(processTraces, approvalStatus);
        }

    }

    @Override
    public int getItemCount() {
        return (feedList != null ? feedList.size() : 0);
    }

}
