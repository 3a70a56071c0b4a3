/*
 * Adapts a RecyclerView to a TimeLineCallBack, which supplies the item count, view types, item
 * views and all binding. Until a callback is set the list reports zero items, so creation and
 * binding are never reached. For each bind, the callback first builds the inner timeline view,
 * then the timeline view, then binds the holder's data. The adapter then attaches click,
 * long-click and touch listeners to the item view.
 */
package com.ixrenix.quarora.timeline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.timeline.holder.TimeLineHolder;
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack;
import com.ixrenix.quarora.timeline.view.FormTimeLineItemView;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineHolder> {
    private static final String TAG = TimeLineAdapter.class.getSimpleName();
    private Context context;
    private TimeLineCallBack timeLineCallBack;

    public TimeLineAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the count and types are read again only when the RecyclerView next
     * queries the adapter, for example after notifyDataSetChanged.
     */
    public void setOnSectionCallBack(TimeLineCallBack timeLineCallBack) {
        this.timeLineCallBack = timeLineCallBack;
    }

    @Override
    public int getItemCount() {
        if (timeLineCallBack != null) {
            return timeLineCallBack.getItemCount();
        }
        // With no callback the list is empty.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (timeLineCallBack != null) {
            return timeLineCallBack.getItemViewType(position);
        }
        // Without a callback every position falls back to the RecyclerView default type.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public TimeLineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The returned view must be a LinearLayout, because TimeLineHolder casts it, and a
        // FormTimeLineItemView, because onBindViewHolder casts it.
        View view = timeLineCallBack.getItemView(parent,viewType);
        TimeLineHolder timeLineHolder = new TimeLineHolder(view,viewType);
        return timeLineHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final TimeLineHolder holder, final int position) {
        // Uses the type stored when the holder was created rather than asking the callback again
        // for this position.
        final int viewType = holder.getType();
        timeLineCallBack.buildTimeLineInnerView(holder.getTimeLineContain(),viewType,position);
        timeLineCallBack.buildTimeLineView(viewType,position);
        timeLineCallBack.onBindItemHolder(holder, position);
        ((FormTimeLineItemView)holder.itemView).setOnFormSectionItemTouchListener(new FormTimeLineItemView.OnFormTimeLineItemTouchListener() {
            @Override
            public void onFormTimeLineItemTouchEvent() {
                if (timeLineCallBack != null) {
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeLineCallBack!=null){
                    // position is the value captured at bind time, and the view passed is the
                    // holder's root LinearLayout.
                    timeLineCallBack.onItemClick(position,holder.getItemTimeLineView(),viewType);
                }

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (timeLineCallBack!=null){
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

    }
}
