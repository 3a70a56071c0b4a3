/*
 * Gson model of one process category: the af_* JSON keys fill its code, name, parent code, status
 * and the processes filed directly under it.
 */
package com.ixrenix.apaas.engine.approval.ui.processtype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 流程类别父节点
 */
public class CategoryType {
    @SerializedName("af_flowcategorycode")
    String categoryCode;
    @SerializedName("af_flowcategoryname")
    String categoryName;
    /**
     * A null or "0" value makes this a top-level category when FlowTypeActivity builds the tree.
     * Any other value must match another category's code.
     */
    @SerializedName("af_parentcode")
    String parentCode;
    @SerializedName("af_status")
    String status;
    @SerializedName("af_processlist")
    ArrayList<LeafType> processList;

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<LeafType> getProcessList() {
        return processList;
    }
}
