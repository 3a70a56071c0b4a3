/*
 * One page of process items with its paging counts, read by Gson from the resp_data object. Only
 * the item list and the total itemCount have getters.
 */
package com.ixrenix.apaas.engine.approval.model.existprocess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcessList {

    @SerializedName("af_items")
    private ArrayList<ProcessItem> processItems;

    @SerializedName("af_pagesize")
    private Integer pageSize;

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
