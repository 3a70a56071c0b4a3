/*
 * Holds one timeline row for the RecyclerView. It looks up the row's child views once, in the
 * constructor, and keeps the view type the adapter passed in, so binding need not search again.
 * The root must be a LinearLayout, and the children are found by resource id inside it. getType
 * and getViewType read the same field.
 */
package com.ixrenix.quarora.timeline.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.widget_master.R;

public class TimeLineHolder extends RecyclerView.ViewHolder {

    protected LinearLayout itemTimeLineView;
    protected ViewGroup dynamicView;
    protected LinearLayout timeLineContain;

    private ImageView icon;
    private TextView name;
    private TextView distance;
    private int viewType;

    public TimeLineHolder(View itemView,int type) {
        super(itemView);
        viewType = type;
        // Throws ClassCastException if the item view from the callback is not a LinearLayout.
        itemTimeLineView = (LinearLayout)itemView;
        // The id comes from an overridable method, so a subclass can choose a different container
        // for dynamic content.
        dynamicView = (ViewGroup) itemView.findViewById(getDynamicViewResId());
        // findViewById returns null when the layout lacks this id, and the getter then returns
        // null.
        timeLineContain = (LinearLayout)itemView.findViewById(R.id.time_line_contain);
        icon = (ImageView)itemView.findViewById(R.id.icon_line);
        name = (TextView)itemView.findViewById(R.id.line_item_name);
        distance = (TextView)itemView.findViewById(R.id.tv_line_distance);

    }

    public int getType() {
        return viewType;
    }

    public int getDynamicViewResId() {
        return R.id.timeline_dynamicview_layout;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Changes the value that both getType and getViewType return, and so the type the adapter
     * passes to the callback at bind time.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }


    public LinearLayout getTimeLineContain() {
        return timeLineContain;
    }

    public LinearLayout getItemTimeLineView() {
        return itemTimeLineView;
    }

    public ViewGroup getDynamicView() {
        return dynamicView;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getName() {
        return name;
    }

    public TextView getDistance() {
        return distance;
    }
}
