/*
 * Unwraps the resp_data object of a response. Both getters delegate to it and throw a
 * NullPointerException when that key is absent.
 */
package com.ixrenix.apaas.engine.approval.model.existprocess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcessResp {

    @SerializedName("resp_data")
    private ProcessList processList;

    public ArrayList<ProcessItem> getProcessItems() {
        return processList.getProcessItems();
    }

    public Integer getItemCount() {
        return processList.getItemCount();
    }
}
