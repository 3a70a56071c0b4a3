/*
 * Gson model of one node a process can be rolled back to, with its key and name. The name comes
 * from the mixed-case key af_nodeName.
 */
package com.ixrenix.apaas.engine.approval.model.rollback;

import com.google.gson.annotations.SerializedName;

public class RollbackNode {

    @SerializedName("af_nodekey")
    private String nodeKey;

    @SerializedName("af_nodeName")
    private String nodeName;

    public String getNodeKey() {
        return nodeKey;
    }

    public String getNodeName() {
        return nodeName;
    }
}
