/*
 * Adapts a RecyclerView to a grouped list whose whole shape lives in a SectionCallBack, which
 * supplies the row count, the row types, the group and child indices for each row, the row views
 * and the binding. The adapter keeps no data of its own. It creates holders from the callback's
 * group or child views, then binds each row by asking the callback for indices. Each bind attaches
 * touch, click and long-click listeners that report the row's indices back to the same callback.
 * Without a callback the list reports zero rows, so no holder is ever created or bound.
 */
package com.ixrenix.apaas.section.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.section.holder.SectionViewHolder;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.section.view.FormSectionItemView;

/**
 * @描述 区块列表的适配器
 */
public class SectionListAdapter extends RecyclerView.Adapter<SectionViewHolder> {

    private static final String TAG = "SectionListAdapter";
    private Context context;

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Source of all counts, types, views and event handling. Set it before the list is shown,
     * because the create and bind paths dereference it without a null check.
     */
    private SectionCallBack sectionCallBack;

    public void setOnSectionCallBack(SectionCallBack sectionCallBack){
        this.sectionCallBack = sectionCallBack;
    }

    /**
     * Returning 0 when no callback is set keeps RecyclerView from ever reaching onCreateViewHolder
     * or onBindViewHolder, which both need the callback.
     */
    @Override
    public int getItemCount() {
        if(sectionCallBack != null){
            return sectionCallBack.getItemCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(sectionCallBack != null){
            return sectionCallBack.getItemViewType(position);
        }else{
            return super.getItemViewType(position);
        }
    }

    /**
     * The callback's getGroupView or getChildView result becomes the holder's item view.
     * SectionViewHolder casts it to LinearLayout, and binding later casts it to
     * FormSectionItemView, so the callback must return FormSectionItemView instances.
     */
    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType){
            case SectionCallBack.SECTION_GROUP:
                view = sectionCallBack.getGroupView(parent);
                break;
            case SectionCallBack.ROW_CHILD:
                view = sectionCallBack.getChildView(parent);
                break;
            default:
                break;
        }

        SectionViewHolder ctiViewHolder = new SectionViewHolder(view,viewType);
       return ctiViewHolder;
    }

    /**
     * The branch is chosen by the type stored in the holder when it was created, not by asking the
     * callback again. The group and child indices are resolved for every row, including group
     * rows, where the child index is passed on to nothing. For example, if the callback maps row 3
     * to group 1 and child 0, a ROW_CHILD holder there gets onBindChildHolder(holder, 1, 0, 3).
     */
    @Override
    public void onBindViewHolder(final SectionViewHolder holder, final int position) {
        int viewType = holder.getType();
        final int groupPos = sectionCallBack.getSectionPosition(position);
        final int childPos = sectionCallBack.getRowPosition(position);
        switch (viewType){
            case SectionCallBack.SECTION_GROUP:
                // The listeners below capture position and groupPos as they were at this bind.
                // Recycled holders are rebound, which replaces the listeners, so the reported
                // indices follow the current bind.
                sectionCallBack.onBindGroupHolder(holder,groupPos,position);
                ((FormSectionItemView)holder.itemView).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (sectionCallBack != null) {
                            sectionCallBack.onGroupTouch(position, groupPos);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sectionCallBack != null){
                            sectionCallBack.onGroupItemClick(position, groupPos,holder.getHeadView());
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(sectionCallBack != null){
                            sectionCallBack.onGroupItemLongClick(position, groupPos,holder.getHeadView());
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire for the same gesture.
                        return true;
                    }
                });
                break;
            case SectionCallBack.ROW_CHILD:
                // The order of arguments here is group, then child, then adapter position. It must
                // stay in line with the SectionCallBack signature.
                sectionCallBack.onBindChildHolder(holder,groupPos,childPos,position);
                ((FormSectionItemView)holder.itemView).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (sectionCallBack != null) {
                            sectionCallBack.onChildTouch(position, groupPos, childPos);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(sectionCallBack != null){
                            sectionCallBack.onChildItemClick(position, groupPos, childPos,holder.getRowView());
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(sectionCallBack != null){
                            sectionCallBack.onChildItemLongClick(position, groupPos, childPos,holder.getRowView());
                        }
                        return true;
                    }
                });
                break;
            default:
                    break;
        }
    }
}
