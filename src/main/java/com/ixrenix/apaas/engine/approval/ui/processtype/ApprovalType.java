/*
 * Gson model that reads the resp_data array into a list of CategoryType entries.
 */
package com.ixrenix.apaas.engine.approval.ui.processtype;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApprovalType {
    @SerializedName("resp_data")
    ArrayList<CategoryType>  types;

    public ArrayList<CategoryType> getTypes() {
        return this.types;
    }
}
