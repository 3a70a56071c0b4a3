/*
 * Bundles what one rendered table row carries: an untyped column view-model object, the cell
 * views, the row layout that hosts them, a background style key per cell view, and a flag telling
 * whether the row height is to be measured again. The style map is created once and has no setter,
 * so callers change it through its getter, keyed by the View instances themselves.
 */
package com.ixrenix.apaas.widget.table.model;

import android.view.View;

import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWRowModel {
    /**
     * Typed as Object, so readers must cast it back to whatever type was stored.
     */
    private Object columnViewModels;
    private List<View> columnViews;
    private XWTableRowLayout rowLayout;
    //每个单元格背景样式
    private Map<View, String> cellBgStyleMap = new HashMap<>();
    //行高是否重新计算
    private boolean isMeasuring;

    public Object getColumnViewModels() {
        return columnViewModels;
    }

    public void setColumnViewModels(Object columnViewModels) {
        this.columnViewModels = columnViewModels;
    }

    public List<View> getColumnViews() {
        return columnViews;
    }

    public void setColumnViews(List<View> columnViews) {
        this.columnViews = columnViews;
    }

    public XWTableRowLayout getRowLayout() {
        return rowLayout;
    }

    public void setRowLayout(XWTableRowLayout rowLayout) {
        this.rowLayout = rowLayout;
    }

    public Map<View, String> getCellBgStyleMap() {
        return cellBgStyleMap;
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void setMeasuring(boolean measuring) {
        isMeasuring = measuring;
    }
}
