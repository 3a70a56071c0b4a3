/*
 * Gson model of a process category: its code, name, parent code, status and the processes it
 * contains, mapped from af_-prefixed JSON keys. It has getters only, so the fields are set by
 * deserialization.
 */
package com.ixrenix.apaas.engine.newapproval.ui.processtype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryType {

    @SerializedName("af_flowcategorycode")
    String categoryCode;

    @SerializedName("af_flowcategoryname")
    String categoryName;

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
