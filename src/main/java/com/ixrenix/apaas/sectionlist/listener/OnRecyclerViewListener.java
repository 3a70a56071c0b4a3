/*
 * Host-side contract for a section list. The three get...View methods return the view for each row
 * kind under the given root, and the bind methods fill a SectionContentViewHolder from ParentData
 * or ChildData. The click and long-click methods report the positions, the section number, the
 * view and a string key. onRefresh and onLoadMore(currentPage) cover refreshing and loading
 * further pages.
 */
package com.ixrenix.apaas.sectionlist.listener;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;
import com.ixrenix.apaas.sectionlist.holder.SectionContentViewHolder;

public interface OnRecyclerViewListener {
    View getGroupView(ViewGroup rootView);

    View getChildProView(ViewGroup rootView);

    View getChildRowView(ViewGroup rootView);

    void onBindGroupHolder(SectionContentViewHolder contentViewHolder, int groupPosition, int sectionNum, ParentData parentData);

    void onBindChildHolder(SectionContentViewHolder contentViewHolder, int groupPosition, int childPosition, int sectionNum, ChildData childData);

    void onGroupItemClick(int groupPosition, int sectionNum, View view, String key);

    void onGroupItemLongClick(int groupPosition, int sectionNum, View view, String key);

    void onChildItemClick(int groupPosition, int sectionNum, int childPosition, View view, String key);

    void onChildItemLongClick(int groupPosition, int sectionNum, int childPosition, View view, String key);

    void onRefresh();

    void onLoadMore(int currentPage);
}
