/*
 * Holds one node key and node name, read by Gson from af_nodekey and af_nodeName.
 */
package com.ixrenix.apaas.engine.newapproval.model.rollback;

import com.google.gson.annotations.SerializedName;

/**
 * 单条驳回节点信息
 */
public class RollbackNode {
    @SerializedName("af_nodekey")
    private String nodeKey;
    /**
     * This key uses a capital N, and Gson matches names exactly.
     */
    @SerializedName("af_nodeName")
    private String nodeName;

    public String getNodeKey() {
        return nodeKey;
    }

    public String getNodeName() {
        return nodeName;
    }

}
