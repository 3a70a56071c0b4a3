/*
 * Holds one group's field map and its child rows, and implements the expandable-list Parent
 * contract. The adapter reads the child list to lay out rows, the initial expansion flag on first
 * display, and the required flag to show a marker.
 */
package com.example.expandablelist.adapter;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.HashMap;
import java.util.List;

public class ParentData implements Parent<ChildData> {
    private HashMap<String, String> hashMap;
    private List<ChildData> childDataList;
    /**
     * False by default, so a group starts collapsed unless setInitiallyExpanded(true) is called
     * before the adapter is built.
     */
    private boolean isInitiallyExpanded = false;
    /**
     * Read by ListAdapter on every bind to show or hide the header's required marker.
     */
    private boolean require = false;

    public ParentData(HashMap<String, String> hashMap, List<ChildData> childDataList) {
        this.hashMap = hashMap;
        this.childDataList = childDataList;
    }

    public HashMap<String, String> getValue() {
        return hashMap;
    }

    @Override
    public List<ChildData> getChildList() {
        return childDataList;
    }

    public boolean getRequire() {
        return require;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    public void setInitiallyExpanded(boolean initiallyExpanded) {
        this.isInitiallyExpanded = initiallyExpanded;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return isInitiallyExpanded;
    }
}
