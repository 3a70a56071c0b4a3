/*
 * Wraps the resp_data array of a rollback-node response; getList returns null when that key is
 * absent.
 */
package com.ixrenix.apaas.engine.approval.model.rollback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RollbackNodeList {

    @SerializedName("resp_data")
    ArrayList<RollbackNode> list;

    public ArrayList<RollbackNode> getList() {
        return list;
    }
}
