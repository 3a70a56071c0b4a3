/*
 * Holds one page of process items as Gson parses it from the af_items, af_pagesize, af_pagecount
 * and af_itemcount keys.
 */
package com.ixrenix.apaas.engine.newapproval.model.existprocess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcessList {
    @SerializedName("af_items")
    private ArrayList<ProcessItem> processItems;
    @SerializedName("af_pagesize")
    private Integer pageSize;
    /**
     * pageSize and pageCount have no getters, so only the items and item count leave this class.
     */
    @SerializedName("af_pagecount")
    private Integer pageCount;
    @SerializedName("af_itemcount")
    private Integer itemCount;

    public ArrayList<ProcessItem> getProcessItems() {
        return processItems;
    }

    public Integer getItemCount() {
        return itemCount;
    }
}
