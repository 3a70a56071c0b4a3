/*
 * Top-level response whose resp_data object becomes a ProcessList; both getters forward to that
 * list.
 */
package com.ixrenix.apaas.engine.newapproval.model.existprocess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcessResp {
    @SerializedName("resp_data")
    private ProcessList processList;

    /**
     * Needs resp_data in the JSON; without it processList is null and this call throws.
     */
    public ArrayList<ProcessItem> getProcessItems() {
        return processList.getProcessItems();
    }

    public Integer getItemCount() {
        return processList.getItemCount();
    }
}
