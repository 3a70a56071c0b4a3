/*
 * Adapts a SectionList to the form component interface without being a View itself. getView hands
 * out the SectionList's RecyclerView, and every data, refresh, load-more, lookup and removal call
 * is passed straight to the SectionList built in the constructor. The typed FormViewData path
 * carries nothing, because getData returns null and refresh(FormViewData) is empty, so callers
 * supply RecyclerViewData lists through refresh(List) and loadMore instead.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.sectionlist.SectionList;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.List;

public class FormSectionList<E> implements FormViewBehavior<List<E>> {

    private SectionList sectionList;

    public FormSectionList(Context context, boolean canLoadMore, boolean isScrolling) {
        sectionList = new SectionList(context, canLoadMore, isScrolling);
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener recyclerViewListener) {
        sectionList.setRecyclerViewListener(recyclerViewListener);
    }

    /**
     * Returns whatever list the SectionList currently holds.
     */
    public List<RecyclerViewData> getAllData() {
        return sectionList.getData();
    }

    @Override
    public View getView() {
        return sectionList.getRecyclerView();
    }

    @Override
    public FormViewData<List<E>> getData() {
        return null;
    }


    /**
     * 刷新数据
     *
     * @param dataArray
     */
    public void refresh(List<RecyclerViewData> dataArray) {
        sectionList.refresh(dataArray);
    }

    /**
     * 刷新
     */
    public void refresh() {
        sectionList.refresh();
    }


    public void loadMore(List<RecyclerViewData> dataArray) {
        sectionList.loadMore(dataArray);
    }

    @Override
    public void refresh(FormViewData<List<E>> data) {

    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    /**
     * Positions are passed on unchecked, so SectionList decides how an out-of-range index is
     * handled.
     */
    public void removeGroupByPos(int groupPos) {
        sectionList.removeGroupByPos(groupPos);
    }

    public void removeChildByPos(int groupPos, int childPos) {
        sectionList.removeChildByPos(groupPos, childPos);
    }

    public void removeGroups(List<Integer> groups) {
        sectionList.removeGroups(groups);
    }
    /**
     * 删除记录
     *
     * @param childs
     */
    public void removeRows(List<int[]> childs) {
        sectionList.removeRows(childs);
    }

    /**
     * 根据位置获取Group
     *
     * @param groupPos
     * @return
     */
    public RecyclerViewData getGroupData(int groupPos) {
        return sectionList.getGroupData(groupPos);
    }

}
