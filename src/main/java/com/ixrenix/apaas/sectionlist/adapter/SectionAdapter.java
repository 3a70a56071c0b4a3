/*
 * An adapter for a list of groups with child rows that passes view creation and binding on to the
 * itemClickListener field from BaseRecyclerViewAdapter, and removes groups or child rows from the
 * inherited allDatas list. Each batch removal first collects the target objects by position, then
 * removes them and redraws the list.
 */
package com.ixrenix.apaas.sectionlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.holder.SectionContentViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseRecyclerViewAdapter<ParentData, ChildData, SectionContentViewHolder> {

    public SectionAdapter(Context mContext, List<RecyclerViewData> allDatas) {
        super(mContext, allDatas);
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        // The itemClickListener must be set before the list creates views, or this call throws a
        // NullPointerException.
        return itemClickListener.getGroupView(parent);
    }

    @Override
    public View getChildProView(ViewGroup parent) {
        return itemClickListener.getChildProView(parent);
    }

    @Override
    public View getChildRowView(ViewGroup parent) {
        return itemClickListener.getChildRowView(parent);
    }

    @Override
    public SectionContentViewHolder createRealViewHolder(Context mContext, View view, int viewType) {

        return new SectionContentViewHolder(mContext,view,viewType);
    }

    @Override
    public void onBindGroupHolder(SectionContentViewHolder holder, int viewType, int position, ParentData groupData) {
        itemClickListener.onBindGroupHolder(holder,viewType,position,groupData);
    }

    @Override
    public void onBindChildHolder(SectionContentViewHolder holder, int viewType, int childPosition, int position, ChildData childData) {
        itemClickListener.onBindChildHolder(holder,viewType,childPosition,position,childData);
    }

    /**
     * @Description :删除组
     */
    public void removeGroupByPos(int groupPos) {
        // Removing the group drops it together with its children.
        allDatas.remove(groupPos);
        notifyItemRemoved(groupPos);
    }

    /**
     * This overload removes one child from the group at groupPos and then refreshes the whole
     * list.
     */
    public void removeGroupByPos(int groupPos,int childPos) {
        allDatas.get(groupPos).removeChild(childPos);
        notifyRecyclerViewData();
    }

    public RecyclerViewData getGroupData(int groupPos) {
        return allDatas.get(groupPos);
    }

    public List<RecyclerViewData> getAllData() {
        // Returns the adapter's own list, so callers that change it must refresh the adapter
        // themselves.
        return allDatas;
    }

    /**
     * @Description :删除多个组
     */
    public void removeGroups(List<Integer> groupPosArray) {
        // Objects are gathered before any removal so that positions stay valid; with positions [0,
        // 2] on three groups, removing index 0 first would leave index 2 out of range.
        List<RecyclerViewData> remove = new ArrayList<>();
        for (int pos : groupPosArray) {
            RecyclerViewData recyclerViewData = allDatas.get(pos);
            if (recyclerViewData != null)
                remove.add(recyclerViewData);
        }
        allDatas.removeAll(remove);
        notifyRecyclerViewData();
    }

    public void removeRows(List<int []> selectPos) {
        List<Object> childDatas = new ArrayList<>();
        for (int[] arr:selectPos) {
            // arr[0] is the group index and arr[1] the child index within that group.
            Object childData = allDatas.get(arr[0]).getChild(arr[1]);
            if(childData!=null) {
                childDatas.add(childData);
            }
        }
        // Each group receives the full list of collected children and removes those it holds.
        for (RecyclerViewData recyclerViewData:allDatas){
            recyclerViewData.removeChilds(childDatas);
        }
        notifyRecyclerViewData();
    }
}
