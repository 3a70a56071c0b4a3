/*
 * Maps the resp_data array straight to a list of RollbackNode.
 */
package com.ixrenix.apaas.engine.newapproval.model.rollback;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 渲染驳回节点解析类
 */
public class RollbackNodeList{
    /**
     * Package-private and filled by Gson; null when resp_data is absent.
     */
    @SerializedName("resp_data")
    ArrayList<RollbackNode> list;

    public ArrayList<RollbackNode> getList() {
        return list;
    }
}
