package com.ixrenix.apaas.sectionlist.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the section list: its own data and its children.
 */
public class GroupItem<T, S> {
    private T groupData;
    private List<S> childDatas;
    private boolean expandable;

    public GroupItem(T groupData, List<S> childDatas, boolean expandable) {
        this.groupData = groupData;
        this.childDatas = childDatas == null ? new ArrayList<>() : childDatas;
        this.expandable = expandable;
    }

    public T getGroupData() {
        return groupData;
    }

    public List<S> getChildDatas() {
        return childDatas;
    }

    public boolean hasChilds() {
        return childDatas != null && !childDatas.isEmpty();
    }

    public boolean isExpandable() {
        return expandable;
    }
}
