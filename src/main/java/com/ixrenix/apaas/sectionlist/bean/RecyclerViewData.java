/*
 * Wraps one group and its child list for a RecyclerView adapter, and keeps all storage in a
 * GroupItem built by the constructor. The typed getters cast GroupItem's raw values to T and S
 * unchecked, so a wrong element type only surfaces where the caller uses the result. The
 * two-argument constructor passes false for expandable.
 */
package com.ixrenix.apaas.sectionlist.bean;

import java.util.Collection;
import java.util.List;

/**
 * Recyclerview数据
 */

public class RecyclerViewData<T, S> {

    private GroupItem groupItem;//父级数据

    /**
     * 将data作为父级数据
     */
    public RecyclerViewData(T data, List<S> childDatas, boolean isExpandable) {
        groupItem = new GroupItem<T, S>(data, childDatas, isExpandable);
    }

    public RecyclerViewData(T data, List<S> childDatas) {
        groupItem = new GroupItem<T, S>(data, childDatas, false);
    }


    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem groupItem) {
        this.groupItem = groupItem;
    }


    public T getGroupData() {
        return (T) groupItem.getGroupData();
    }

    public void removeChild(int childPosition) {
        if (groupItem != null && groupItem.hasChilds()) {
            groupItem.getChildDatas().remove(childPosition);
        }
    }

    /**
     * Expects groupItem to be set; unlike removeChild, this makes no null or empty check first.
     */
    public void removeChilds(Collection<S> data) {
        groupItem.getChildDatas().removeAll(data);
    }

    /**
     * 获取子项
     */
    public S getChild(int childPosition) {
        return (S) groupItem.getChildDatas().get(childPosition);
    }
}
