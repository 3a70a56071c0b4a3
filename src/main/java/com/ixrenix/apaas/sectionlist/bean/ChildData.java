/*
 * Child-level BaseData that carries a row template name, set in the constructor and changeable
 * later; rowFormat keeps a fixed preset string.
 */
package com.ixrenix.apaas.sectionlist.bean;

public class ChildData extends BaseData {
    //行模板标题
    private String rowFormat = "__sectionlist_rows";
    //行模板名称
    private String rowTemplate;

    public ChildData(String rowTemplate) {
        this.rowTemplate = rowTemplate;
    }

    public String getRowTemplate() {
        return rowTemplate;
    }

    public void setRowTemplate(String rowTemplate) {
        this.rowTemplate = rowTemplate;
    }
}
