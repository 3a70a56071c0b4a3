/*
 * Parent-level BaseData for a section; headerFormat starts as a preset string that the setter can
 * replace.
 */
package com.ixrenix.apaas.sectionlist.bean;

/**
 * section树形结构的父级数据
 */

public class ParentData extends BaseData{
    private String headerFormat = "__sectionlist_header";

    public String getHeaderFormat() {
        return headerFormat;
    }

    public void setHeaderFormat(String headerFormat) {
        this.headerFormat = headerFormat;
    }
}
