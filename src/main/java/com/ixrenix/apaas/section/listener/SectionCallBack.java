package com.ixrenix.apaas.section.listener;

import android.view.View;
import android.view.ViewGroup;

import com.ixrenix.apaas.section.holder.SectionViewHolder;

/**
 * Contract between the section list and its data owner. The adapter maps each flat adapter
 * position to a section and a row through this interface.
 */
public interface SectionCallBack {

    /**
     * 区块列表章节
     */
    public static final int SECTION_GROUP = 1;
    /***
     * 区块列表章节里去rowChild
     */
    public static final int ROW_CHILD = 2;

    /**
     * 获取SectionGroupView
     * @param parent
     * @return
     */
    public View getGroupView(ViewGroup parent);

    /***
     * 获取SectionChildView
     * @param parent
     * @return
     */
    public View getChildView(ViewGroup parent);

    /**
     * The result must be SECTION_GROUP or ROW_CHILD; other values get no view.
     */
    public int getItemViewType(int position);

    public int getItemCount();

    /****
     * 绑定组件数据，
     * @param holder
     * @param groupPos
     * @param position
     */
    public void onBindGroupHolder(SectionViewHolder holder, int groupPos, int position);

    /***
     * 绑定RowChild WWidget数据
     * @param holder
     * @param groupPosition
     * @param in
     */
    public void onBindChildHolder(SectionViewHolder holder, int groupPosition,int in,int position);

    /**
     * SectionGroup OnTouch
     * @param position		当前RecyclerView所在的position
     * @param groupPos		groupPos位置
     */
    public void onGroupTouch(int position,int groupPos);

    /**
     * SectionGroup 绑定点击事件
     * @param position
     * @param groupPos
     */
    public void onGroupItemClick(int position, int groupPos,View itemView);


    /***
     * SectionGroup HeadHolder Long Click
     * @param position
     * @param groupPos
     */
    public void onGroupItemLongClick(int position, int groupPos,View itemView);

    /***
     * SectionRowChild OnTouch
     * @param position
     * @param groupPos
     * @param childPos
     */
    public void onChildTouch(int position, int groupPos, int childPos);

    /***
     * SectionRowChild Click
     * @param position
     * @param groupPos
     * @param childPos
     * @param rowView
     */
    public void onChildItemClick(int position, int groupPos, int childPos,View rowView);

    /***
     *  SectionRowChild Long Click
     * @param position
     * @param groupPos
     * @param childPos
     * @param rowView
     */
    public void onChildItemLongClick(int position, int groupPos, int childPos,View rowView);

    /**
     * RecyclerViewData Refresh
     */
    public void onRefresh();

    /**
     * RecyclerViewData Load More
     * @param pageIndex
     */
    public void onLoadMore(int pageIndex);

    /***
     * 根据position 获取GroupPos
     * @param position
     * @return
     */
    public int getSectionPosition(int position);

    /***
     * 根据position获取RowPos
     * @param position
     * @return
     */
    public int getRowPosition(int position);
}
