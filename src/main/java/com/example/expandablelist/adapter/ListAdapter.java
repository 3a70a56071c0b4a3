/*
 * Adapts a list of ParentData groups, each with its ChildData rows, to an expandable RecyclerView.
 * Building and filling each row is left to the ExpandableListCallback. The adapter creates holders
 * around the views the callback builds, sets the required marker on group headers, and then hands
 * binding back to the callback. On each bound row it installs a touch listener that reports the
 * row's group and child positions to the callback, so touches on any row reach the callback with
 * those positions.
 */
package com.example.expandablelist.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.example.expandablelist.ExpandableListCallback;
import com.example.expandablelist.holder.ConcreteChildViewHolder;
import com.example.expandablelist.holder.ConcreteParentViewHolder;
import com.example.expandablelist.holder.FormAccordionItemView;

import java.util.List;

public class ListAdapter extends ExpandableRecyclerAdapter<ParentData, ChildData, ConcreteParentViewHolder, ConcreteChildViewHolder> {

    private static String TAG = "ListAdapter";
    private Context context;
    private List<ParentData> parentList;
    private LayoutInflater inflater;
    private ExpandableListCallback callback;

    public ListAdapter(Context context, List<ParentData> parentItemList, ExpandableListCallback callback) {
        // The superclass builds its flattened list of group and child rows from this list; that
        // list is what mFlatItemList holds.
        super(parentItemList);

        this.context = context;
        this.parentList = parentItemList;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @Override
    protected void parentExpandedFromViewHolder(int parentPosition) {
        if (parentPosition >= 0 && parentPosition < mFlatItemList.size()) {
            super.parentExpandedFromViewHolder(parentPosition);
        }
    }

    @Override
    public ConcreteParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        Log.d(TAG, "on create parent view");
        View view = null;
        if (callback != null) {
            view = callback.createHeaderView(parentViewGroup);
        }
        ConcreteParentViewHolder holder = new ConcreteParentViewHolder(view);
        return holder;
    }

    @Override
    public ConcreteChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        Log.d(TAG, "on create child view");
        View view = null;
        if (callback != null) {
            view = callback.createContentView(childViewGroup);
        }
        ConcreteChildViewHolder holder = new ConcreteChildViewHolder(view);
        return holder;
    }

    @Override
    public void onBindParentViewHolder(ConcreteParentViewHolder parentViewHolder, final int position, ParentData parentData) {
        String key = position + "";
        if (callback != null) {
            View itemView = parentViewHolder.getItemView();
            parentViewHolder.setRequire(parentData.getRequire());
            callback.onBindItemParentViewHolder(parentViewHolder, position, null);
            ((FormAccordionItemView) itemView).setOnFormAccordionItemTouchListener(new FormAccordionItemView.OnFormAccordionItemTouchListener() {
                @Override
                public void onFormAccordionItemTouchEvent(MotionEvent event) {
                    // The position is captured at bind time and passed along with the header area
                    // and the raw event.
                    callback.onGroupTouch(position, parentViewHolder.getHeadView(), event);
                }
            });
        }
        Log.d(TAG, "bind parent" + position);
    }

    @Override
    public void onBindChildViewHolder(ConcreteChildViewHolder childViewHolder, final int parentPosition, final int childPosition, ChildData childData) {
        String key = parentPosition + " : " + childPosition + "";
        if (callback != null) {
            View itemView = childViewHolder.getItemView();
            // The child row is bound the same way as a header, with null passed as the last
            // argument.
            callback.onBindItemChildViewHolder(childViewHolder, parentPosition, childPosition, null);
            ((FormAccordionItemView) itemView).setOnFormAccordionItemTouchListener(new FormAccordionItemView.OnFormAccordionItemTouchListener() {
                @Override
                public void onFormAccordionItemTouchEvent(MotionEvent event) {
                    // Only the two positions are reported for a child touch; the MotionEvent
                    // itself is not passed on.
                    callback.onChildTouch(parentPosition, childPosition);
                }
            });
        }
        Log.d(TAG, "bind child: " + parentPosition + " : " + childPosition);
    }

    @Override
    public int getParentViewType(int parentPosition) {
        return 0;
    }

    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        return 1;
    }

}
